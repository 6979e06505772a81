/*
 * Adapts a list of local Tag records to rows from the taglist_custom layout, filling in the name,
 * description, creation date and tag id for each position.
 */
package com.veldaro.lockerapp.lockerapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.database.Tag;

import java.util.List;

public class CustomAdapterTag extends ArrayAdapter<Tag> {

    public Activity context;
    /**
     * Static and overwritten by each constructor call, so all instances read the list passed to
     * the most recently created adapter.
     */
    public static List<Tag> tagList;
    Keys key =new Keys();

    public CustomAdapterTag(Activity context, List<Tag> tagList){
        super(context,R.layout.taglist_custom,tagList );
        this.context=context;
        CustomAdapterTag.tagList=tagList;
    }

    @Override
    public View getView (int position, View view,ViewGroup parent){
        LayoutInflater inflater=context.getLayoutInflater();
        View r=inflater.inflate(R.layout.taglist_custom,null,true);
        TextView tvTagName=r.findViewById(R.id.tvTagName);
        TextView tvTagDesc=r.findViewById(R.id.tvTagDesc);
        TextView tvTagId=r.findViewById(R.id.tvTagId);
        TextView tvModifiedDate=r.findViewById(R.id.tvModifiedDate);

        tvTagName.setText(tagList.get(position).getTagName());
        tvTagDesc.setText(tagList.get(position).getDescription());
        tvModifiedDate.setText(tagList.get(position).getCreatedOn());
        // The numeric id is converted to a string because setText with an int argument would be
        // read as a string resource id.
        tvTagId.setText(Integer.toString(tagList.get(position).getTagId()));

        return r;
    }

}
