package com.quadero.flytaxidriver.Support;

import static org.junit.Assert.assertEquals;

import com.quadero.flytaxidriver.AppTest;

import org.junit.Test;

import java.util.Arrays;

/** An SMS goes through the backend's encoder to the gateway, for its number. */
public class SmsTest extends AppTest {

    @Test
    public void smsReachesTheGatewayForItsNumber() throws Exception {
        startBackend();
        String text = "Your driver is on the way - السائق في الطريق";
        new Sms_Global_Mobily(app).sendSms(text, "0551234567");
        waitFor(() -> !server.sms("0551234567").isEmpty());
        assertEquals(Arrays.asList(text), server.sms("551234567"));
        // the app drops the leading 0 for the gateway
        assertEquals("551234567", server.lastForm("smsgateway.php").get("numbers"));
    }
}
