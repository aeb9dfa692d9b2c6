/*
 * STAND-IN for Google VR SDK's com.google.vr.sdk.widgets.video.VrVideoEventListener (not served):
 * the callbacks of the VrVideoView stand-in, each a no-op.
 */
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {
    public void onLoadSuccess() { }

    public void onClick() { }

    public void onCompletion() { }
}
