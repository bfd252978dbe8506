/*
 * Shows the brushes of one brush type from BrushCatalog in a grid and returns the tapped brush's
 * id to the hosting activity as its result. newInstance stores the current brush id and the type
 * in the fragment's arguments. onCreateView reads those arguments, fills the grid, and on a first
 * creation scrolls to the matching brush. BrushAdapter reports each brush's id as its item id, so
 * onItemClick receives the brush id directly and does not need to look it up by position.
 */
package com.elvarix.nameart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.xiaopo.flying.sticker.brush.Brush;
import com.xiaopo.flying.sticker.brush.BrushCatalog;

import java.util.List;

public class BrushSelectFragment extends Fragment implements
        AdapterView.OnItemClickListener {

  /**
   * Draws each brush as one TextView, with its icon above its name, and reuses recycled views.
   */
  private static class BrushAdapter extends ArrayAdapter<Brush> {
    private final LayoutInflater inflater;

    public BrushAdapter(final Context context, final List<Brush> brushes) {
      // Both resource arguments are 0 because getView is overridden, so the base class never
      // inflates a layout of its own.
      super(context, 0, 0, brushes);
      inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(final int pos) {
      // Item ids come from each brush's id, which is also what the selected brushId is matched
      // against.
      return getItem(pos)
          .id;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int pos, View view, final ViewGroup parent) {
      // The grid passes a recycled view when it has one; otherwise a new one is inflated with
      // attachToRoot false, because the grid attaches it.
      TextView textView = (TextView) (view == null
          ? inflater.inflate(R.layout.brush_gridview_item, parent, false) : view);

      Brush item = getItem(pos);

      textView.setText(item.name);

      // item.icon is passed as a drawable resource id and drawn above the label.
      textView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);

      textView.setEnabled(isEnabled(pos));
      return textView;
    }
  }



  /**
   * Arguments are kept across fragment recreation, unlike constructor parameters.
   */
  public static BrushSelectFragment newInstance(int selectedBrushId, int brushType) {

    BrushSelectFragment fragment = new BrushSelectFragment();
    Bundle arguments = new Bundle();

    arguments.putInt("brushId", selectedBrushId);
    arguments.putInt("brushType", brushType);
    fragment.setArguments(arguments);

    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_brush_select, null);
    GridView gridView = (GridView) rootView.findViewById(R.id.brushGridView);
    gridView.setOnItemClickListener(this);
    // Without a stored type, the catalog is asked for type 0.
    int brushType=getArguments().getInt("brushType", 0);


    // The default of -1 means no brush is preselected, unless some brush has id -1.
    int currBrushId = getArguments().getInt("brushId", -1);
    List<Brush> brushList = BrushCatalog.getBrushes(getActivity(),brushType);
    gridView.setAdapter(new BrushAdapter(getActivity(), brushList));

    // Don't restore this when fragment's being recreated.
    if (savedInstanceState == null) {
      // The loop does not stop at the first match, so if two brushes share the id, the later one
      // is selected; matches at 1 and 4 end at 4.
      for (int i = 0; i < brushList.size(); i++) {

        if (brushList.get(i)
            .id == currBrushId) {
          gridView.setSelection(i);
        }
      }
    }

    return rootView;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position,
                          long id) {
    // The result's brushId is the tapped brush's id (the adapter's item id).
    Intent data = new Intent().putExtra("brushId", (int) id);
    // The result must be set before leaving, because onBackPressed then closes or pops this
    // screen.
    getActivity().setResult(Activity.RESULT_OK, data);
    getActivity().onBackPressed();
  }
}
