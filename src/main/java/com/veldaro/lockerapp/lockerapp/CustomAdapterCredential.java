/*
 * Adapts a list of Credential objects to list rows built from the taglist_custom layout. It puts
 * each entry's title, description, creation date and uid into the row's four text views.
 */
package com.veldaro.lockerapp.lockerapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.javabeans.Credential;

import java.util.ArrayList;

public class CustomAdapterCredential extends ArrayAdapter<Credential> {

    public Activity context;
    /**
     * Static, so every instance shares it: constructing a new adapter replaces the list that all
     * adapters read in getView.
     */
    public static ArrayList<Credential> credentialList;
    Keys key =new Keys();

    public CustomAdapterCredential(Activity context, ArrayList<Credential> credentialList){
        super(context,R.layout.taglist_custom,credentialList );
        this.context=context;
        CustomAdapterCredential.credentialList=credentialList;
    }

    @Override
    public View getView (int position, View view,ViewGroup parent){
        LayoutInflater inflater=context.getLayoutInflater();
        View r=inflater.inflate(R.layout.taglist_custom,null,true);
        TextView tvTagName=r.findViewById(R.id.tvTagName);
        TextView tvTagDesc=r.findViewById(R.id.tvTagDesc);
        TextView tvTagId=r.findViewById(R.id.tvTagId);
        TextView tvModifiedDate=r.findViewById(R.id.tvModifiedDate);
        // With a null or empty list, the row is returned with its text views as the layout defines
        // them.
        if(credentialList !=null&& credentialList.size()>0){
            tvTagName.setText(credentialList.get(position).getTitle());
            tvTagDesc.setText(credentialList.get(position).getDescription());
            tvModifiedDate.setText(credentialList.get(position).getCreatedon());
            tvTagId.setText(credentialList.get(position).getUid());
        }
        return r;
    }

}
