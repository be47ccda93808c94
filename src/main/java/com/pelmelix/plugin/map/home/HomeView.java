/*
 * Shows a HomePage as a Flutter platform view. The constructor builds the page from the given
 * context, then asks for storage and location permissions. getView returns that same page, and
 * dispose does nothing. The messenger, id and params arguments are not used.
 */
package com.pelmelix.plugin.map.home;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.pelmelix.map.view.main.HomePage;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

public class HomeView implements PlatformView {

    private HomePage homePage;

    public HomeView(final Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        // The page is built before the permission request, so it exists whatever the user answers.
        homePage = new HomePage(context);
        permission(context);
    }

    @Override
    public View getView() {
        return homePage;
    }

    @Override
    public void dispose() {

    }

    /**
     * Asks once for storage and location access. A denial is not asked again; the page stays
     * without the denied permissions.
     */
    private void permission(final Context context) {
        // Both callbacks are empty, so whether the user grants or denies has no effect on the
        // view.
        Acp.getInstance(context).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).build(), new AcpListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });

    }

}
