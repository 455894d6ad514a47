package com.synotro.amateurvoetbalapp.utils.widgets;

import android.content.Context;

/**
 * The drawer menu's name for adapters.SeparatedListAdapter: sections under header rows.
 */
public class SeparatedListAdapter extends com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter
        implements ObservableAdapter {

    public SeparatedListAdapter(Context context, int headerLayout) {
        super(context, headerLayout);
    }
}
