/*
 * Holds the pager position of one DetailArticleFragment as observable data.
 */
package com.BelnoVia.belnovia.ViewPager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {

    /**
     * setValue must run on the main thread; observers receive the latest position.
     */
    private final MutableLiveData<Integer> mIndex = new MutableLiveData<>();

    public LiveData<Integer> getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex.setValue(index);
    }
}
