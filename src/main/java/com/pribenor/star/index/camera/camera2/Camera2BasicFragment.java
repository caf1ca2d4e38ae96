package com.pribenor.star.index.camera.camera2;

import android.support.v4.app.Fragment;

// Only held by Utils (getCamera2BasicFragment / setCamera2BasicFragment); it shows nothing itself.
public class Camera2BasicFragment extends Fragment {
}
