package com.lorlefen.andrd.bizcard.imgview;

import java.util.List;

public interface ParseCallback {

    void showLoading();

    void onImagesLoaded(List cardImageFiles);
}
