package com.lorlefen.andrd.bizcard.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders Camera.Size by pixel area, largest first. Equal areas compare as 0 and keep their input
 * order under Collections.sort.
 */
class SizeAscendingComparator implements Comparator {
  final CameraConfiguration configuration;

  SizeAscendingComparator(CameraConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override public int compare(Object obj1, Object obj2) {
    return compareSizes((Camera.Size)obj1, (Camera.Size)obj2);
  }

  public int compareSizes(Camera.Size b1, Camera.Size b2) {
    int int1 = b1.height*b1.width;
    int int2 = b2.height*b2.width;
    if (int2 < int1) { // larger areas are ordered first
      return -1;
    } else if ( int2 > int1 ) {
      return 1;
    } else {
      return 0;
    }
  }
}
