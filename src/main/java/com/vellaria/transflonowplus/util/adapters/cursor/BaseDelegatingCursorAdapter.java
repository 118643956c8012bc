/*
 * Renders each cursor row through a DelegateAdapter chosen by the integer in column 2. The
 * constructor lets AdapterInitializer fill the delegate table for the runtime class and uses its
 * return as the view type count. newView and bindView look up the row's delegate and hand the work
 * to it, passing the isHighlighted result before each bind.
 */
package com.vellaria.transflonowplus.util.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.adapters.AdapterInitializer;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;

public class BaseDelegatingCursorAdapter extends CursorAdapter {
  private static final String TAG = Log.getNormalizedTag(BaseDelegatingCursorAdapter.class);

  private final LayoutInflater mInflater;

  private SparseArray<DelegateAdapter> mDelegateAdapters = new SparseArray<>();

  private int mViewTypeCount = -1;

  public BaseDelegatingCursorAdapter(Context context, Cursor c) {
    super(context, c, true);
    mInflater = LayoutInflater.from(context);
    mViewTypeCount = AdapterInitializer.initAdapters(getClass(), mDelegateAdapters);
  }

  public final LayoutInflater getInflater() {
    return mInflater;
  }

  @Override
  public int getItemViewType(int position) {
    // getItem positions the cursor on this row; ListView expects the value to be between 0 and
    // getViewTypeCount() minus one.
    return ((Cursor) getItem(position)).getInt(2);
  }

  @Override
  public int getViewTypeCount() {
    return mViewTypeCount;
  }

  private DelegateAdapter getDelegate(int viewType) {
    return mDelegateAdapters.get(viewType);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    DelegateAdapter delegateAdapter = getDelegateAdapter(cursor);

    return delegateAdapter.newView(getInflater(), parent);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    DelegateAdapter delegateAdapter = getDelegateAdapter(cursor);

    // Set per row before binding, since one delegate serves every row of its type.
    delegateAdapter.setHighlighted(isHighlighted(cursor));

    delegateAdapter.bindView(view, cursor);
  }

  private DelegateAdapter getDelegateAdapter(Cursor cursor) {
    int viewType = cursor.getInt(2);

    DelegateAdapter delegateAdapter = getDelegate(viewType);

    // Assumes each view type found in column 2 has a registered delegate.
    assert delegateAdapter != null;

    return delegateAdapter;
  }

  /**
   * Returns if the given item is highlighted
   *
   * @param cursor a cursor to an item to check
   * @return True if the item is highlighted
   */
  public boolean isHighlighted(Cursor cursor) {
    // Subclasses override this to highlight rows; here no row is highlighted.
    return false;
  }
}
