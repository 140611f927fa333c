/*
 * Supplies the help groups to an AnimatedExpandableListView. setGroups provides the list that
 * every count and lookup reads directly, so it must be called before the list asks for data. Group
 * and child rows inflate their layouts once, keep a view holder in the view tag and reuse it, and
 * show their text as HTML. Ids are the positions themselves and are reported as stable.
 */
package com.ixrivia.libredrive.activities;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.AnimatedExpandableListAdapter;

import java.util.List;

final class SupportListAdapter extends AnimatedExpandableListAdapter {
    /**
     * Created once in the constructor and used for every row inflation.
     */
    private LayoutInflater inflater;
    
    /**
     * Null until setGroups is called; nothing below checks it for null.
     */
    private List<GroupItem> groups;
    
    /**
     * Only the context is used; the first argument is not stored.
     */
    public SupportListAdapter(SupportActivity supportActivity, Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
    }
    
    /**
     * List.get throws IndexOutOfBoundsException for a group or child position outside its list.
     */
    private ChildItem getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }
    
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside the group, so the first child of group 0 and the first
        // child of group 1 both get id 0.
        return childPosition;
    }
    
    @Override
    public View getRealChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ChildItem item = getChildItem(groupPosition, childPosition);
        ChildViewHolder holder;
    
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder stored as the tag. Otherwise the holder stored by an earlier call is read back,
        // so both paths must use the same holder type.
        if (convertView == null) {
            holder = new ChildViewHolder();
            
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            
            holder.title = convertView.findViewById(R.id.group_item_title);
            holder.hint = convertView.findViewById(R.id.textHint);
            
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        
        // Both texts are parsed as HTML, so markup in the resources is rendered rather than shown
        // as tags.
        holder.title.setText(Html.fromHtml(item.title));
        holder.hint.setText(Html.fromHtml(item.message));
        
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    private GroupItem getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return groups.size();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // The group id equals its position, so group 3 has id 3.
        return groupPosition;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupItem group = getGroupItem(groupPosition);
        GroupViewHolder holder;
        
        if (convertView == null) {
            holder = new GroupViewHolder();
            
            convertView = inflater.inflate(R.layout.group_item, parent, false);
            
            holder.title = convertView.findViewById(R.id.group_item_title);
            
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        holder.title.setText(Html.fromHtml(group.title));
        
        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids come from positions, which stay the same for as long as the same group list is
        // shown.
        return true;
    }
}
