/*
 * Click handler that opens the offline downloads library from the series details screen.
 */
package com.talvotra.ui;

import android.view.View;

import com.lanvefen.SeriesDetailsActivity;

class OfflineOpenListener implements View.OnClickListener{
private final SeriesDetailsActivity a;
OfflineOpenListener(SeriesDetailsActivity activity){a=activity;}
public void onClick(View ignored){Offline.open(a);}
}
