// Stand-in for AndroidAcp's com.mylhyl.acp.AcpListener (not on Maven Central): the answer of Acp.request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
