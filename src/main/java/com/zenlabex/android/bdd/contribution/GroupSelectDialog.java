/*
 * Builds the group selection dialog. setItems creates the GroupListAdapter2 and records the
 * current group id. create builds the AlertDialog, inflates the list layout bound to that adapter,
 * and stores the dialog so the item click listener can dismiss it. setItems must be called before
 * create, since the list view takes whatever adapter is present at that moment.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class GroupSelectDialog extends AlertDialog.Builder {
    private ListView listView;
    Context context;
    GroupSelectListener listener;
    AlertDialog dialog;
    GroupListAdapter2 adapter;
    String currentGroupId;
    
    public GroupSelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Viewを作成する
     * @return 画面のView
     */
    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_group, null);
        
        listView = (ListView)view.findViewById(R.id.group_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new GroupSelectItemClickListener(this) );
        return view;
    }
        
    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }
    
    public void setItems(ArrayList items, String currentGroupId) {
        adapter = new GroupListAdapter2(this, context, items);
        this.currentGroupId = currentGroupId;
    }
    
    @Override
    public AlertDialog create() {
        // Kept in a field because GroupSelectItemClickListener dismisses this instance after a
        // selection.
        dialog = super.create();
        View view = createContentView();
        dialog.setView(view, 0, 0, 0, 0);    
        dialog.setCanceledOnTouchOutside(false); // 画面外を押しても消えない
        return dialog;
       
    }
    
}
