/*
 * Orders camera sizes by pixel area, smallest first, for the picture-size search in
 * CameraConfiguration. Equal areas compare as 0, so 640x480 and 480x640 tie and the stable sort
 * keeps their input order.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.hardware.Camera;

import java.util.Comparator;

class SizeAscendingComparator implements Comparator {
  final CameraConfiguration configuration;

  SizeAscendingComparator(CameraConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override public int compare(Object first, Object second) {
    return compareSizes((Camera.Size)first, (Camera.Size)second);
  }

  public int compareSizes(Camera.Size first, Camera.Size second) {
    int firstArea = first.height*first.width;
    int secondArea = second.height*second.width;
    if (secondArea < firstArea) { // smaller areas are ordered first
      return 1;
    } else if ( secondArea > firstArea ) {
      return -1;
    } else {
      return 0;
    }
  }
}
