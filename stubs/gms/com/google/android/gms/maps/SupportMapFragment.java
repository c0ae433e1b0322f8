// Plain stand-in for Play services' SupportMapFragment (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Shows a plain light view and hands its one GoogleMap to onMapReady once that view exists. */
public class SupportMapFragment extends Fragment {

    private static final int BACKGROUND = 0xFFE8E8E8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(BACKGROUND);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!callbacks.isEmpty()) {
            postCallbacks();
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (getView() != null) {
            postCallbacks();
        }
    }

    private void postCallbacks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a view the callbacks wait for onViewCreated.
                if (getView() == null) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap();
                }
                while (!callbacks.isEmpty()) {
                    callbacks.remove(0).onMapReady(map);
                }
            }
        });
    }
}
