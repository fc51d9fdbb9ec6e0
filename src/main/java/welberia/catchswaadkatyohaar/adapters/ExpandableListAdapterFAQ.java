/*
 * Backs an expandable FAQ list in which each header string is a question and also the key to the
 * map entry holding its answers. Group lookups read the header list, and child lookups read the
 * header list first and then the map. Both levels render their text as HTML and reuse recycled
 * views.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapterFAQ extends BaseExpandableListAdapter
{
	private Context context;
	private List<String> listDataHeader;
	/**
	 * Every header in listDataHeader needs an entry here, or getChildrenCount and getChild fail
	 * with a NullPointerException. Equal header strings share one answer list.
	 */
	private HashMap<String, List<String>> listDataChild;

	public ExpandableListAdapterFAQ(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild)
	{
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
	}
	@Override
	public int getGroupCount()
	{
		return listDataHeader.size();
	}
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}
	@Override
	public Object getGroup(int groupPosition)
	{
		return listDataHeader.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	/**
	 * Child ids repeat across groups and are unique only within one group, and hasStableIds
	 * reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		// Only the header text is rewritten on a recycled view, so this layout must contain
		// lblListHeader.
		if (view == null)
		{	view = LayoutInflater.from(context).inflate(R.layout.list_group_faq, null);	}
		((TextView) view.findViewById(R.id.lblListHeader)).setText(Html.fromHtml((String) getGroup(groupPosition)));
		return view;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		if (view == null)
		{	view = LayoutInflater.from(context).inflate(R.layout.list_item_faq, null);	}
		((TextView) view.findViewById(R.id.lblListItem)).setText(Html.fromHtml((String) getChild(groupPosition, childPosition)));
		return view;
	}
}
