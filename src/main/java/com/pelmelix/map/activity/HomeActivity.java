/*
 * Shows the home page and, on creation, asks for storage and location permissions through the Acp
 * library.
 */
package com.pelmelix.map.activity;

import android.Manifest;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.pelmelix.base.view.AlertDialog;
import com.pelmelix.map.view.main.HomePage;

import java.util.List;

public class HomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new HomePage(this));
        permission();
    }

    private void permission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // A grant needs no further action here. A denial opens a dialog whose left and right
        // buttons both call permission() again, so each denial leads back to a fresh request.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(permissions).build(), new AcpListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> permissions) {
                // The dialog text tells the user that navigation cannot be used without the
                // permissions.
                new AlertDialog.Builder(HomeActivity.this).setContent("亲,不同意权限无法使用导航").setClickListener(new AlertDialog.DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        permission();
                    }

                    @Override
                    public void onRightClick() {
                        permission();
                    }
                }).build();
            }
        });
    }
}
