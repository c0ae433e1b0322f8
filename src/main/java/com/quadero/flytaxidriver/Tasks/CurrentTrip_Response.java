/*
 * Callback interface with one method that receives a result string.
 */
package com.quadero.flytaxidriver.Tasks;

public interface CurrentTrip_Response {

	 public void processFinish(String success);
}
