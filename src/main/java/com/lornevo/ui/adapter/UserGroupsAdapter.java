/*
 * List adapter over a mix of user groups and single users, looked up by position in a SortedMap.
 * Group rows show name, description, a group marker and an icon; user rows show only the name and
 * a fixed contact icon. A group icon is read from the bitmap cache using a file under storePath;
 * on a cache miss the adapter asks the download module, through CommandCenter, to fetch the file
 * unless it is already downloading. The download result is posted to myHandler, and on success the
 * adapter redraws, so getView runs again and this time finds the file.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class UserGroupsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater mInflater;
    SortedMap<String,SimpleObject> sortedMap;
    Handler handler;
    private String storePath;
    /**
     * Message codes sent to myHandler by the download callback and the send failure path.
     */
    private final int LOADICON_SUCCESS = 1;
    private final int LOADICON_FAILED = 0;
    public UserGroupsAdapter(Context cotext,SortedMap<String,SimpleObject> sortedMap,Handler handler){

        context = cotext;
        this.sortedMap = sortedMap;
        this.handler = handler;
         mInflater = LayoutInflater.from(cotext);
        storePath = DataUtil.getIconPath(Utils.getSDAbsPath());

    }
    /**
     * Swaps the data without notifying; the caller must call notifyDataSetChanged.
     */
    public void setMapData(SortedMap<String,SimpleObject> sortedMap){
          this.sortedMap = sortedMap;
    }
    public SortedMap<String,SimpleObject> getMapData(){
        return sortedMap;
    }

    @Override
    public int getCount() {
        if(sortedMap != null && sortedMap.size() > 0){

            return sortedMap.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(sortedMap != null && sortedMap.size() > 0){

            return sortedMap.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        ViewHolder holder;

        // Views are looked up only when a row is inflated; recycled rows reuse the holder stored
        // in the tag.
        if(view == null){

            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.users_groups_item, null);

            holder.licon =(ImageView)view.findViewById(R.id.iv_usgs_iconleft);

            holder.name =(TextView)view.findViewById(R.id.tv_usgs_name);

            holder.value =(TextView)view.findViewById(R.id.tv_usgs_value);

            holder.ricong =(ImageView)view.findViewById(R.id.iv_usgs_right_g);

            holder.riconu =(ImageView)view.findViewById(R.id.iv_usgs_right_u);

            view.setTag(holder);

        }else{

            holder = (ViewHolder) view.getTag();
        }

        SimpleObject simpleObject = sortedMap.get(position);

        // Every view is set in each branch because rows are recycled; an object of any other type
        // leaves the row as it was last drawn.
        if(simpleObject instanceof SimpleUserGroup){

            SimpleUserGroup simpleUserGroup = (SimpleUserGroup)simpleObject;

            holder.name.setText(simpleUserGroup.getName());

            holder.value.setText(simpleUserGroup.getDescription());

            holder.ricong.setVisibility(View.VISIBLE);

            holder.riconu.setVisibility(View.INVISIBLE);

            holder.licon.setImageResource(R.drawable.icon_groupchat);

            // The group icon is drawn first and stays if the group has no icon or its bitmap is
            // not ready yet.
            thePicShowLogic(simpleUserGroup.getIcon(), holder.licon);

        }else if(simpleObject instanceof SimpleUser){

            SimpleUser simpleUser = (SimpleUser)simpleObject;

            holder.name.setText(simpleUser.getName());

            holder.value.setText("");

            holder.ricong.setVisibility(View.INVISIBLE);

            holder.riconu.setVisibility(View.INVISIBLE);

            holder.licon.setImageResource(R.drawable.ic_tab_contact_normal);

        }

        return view;
    }

    class ViewHolder{

        ImageView ricong;

        ImageView riconu;

        ImageView licon;

        TextView value;

        TextView name;
    }


    /**
     * Local file name is the text after the last '/': "/icons/g12.png" gives storePath +
     * "g12.png"; a URL without '/' uses the whole string, since lastIndexOf gives -1 and the
     * substring starts at 0.
     */
    private void thePicShowLogic(String imageUrl,ImageView licon){

        if (imageUrl != null && !"".equals(imageUrl)) {
            String suffix = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            String localPath = storePath + suffix;
            DataUtil.judgeLocalImageFile(localPath, licon, R.drawable.launcher_loading_bg);
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(imageUrl, localPath, false, 5f,
                    Integer.valueOf(R.drawable.launcher_loading_bg), null);
            // A cache miss starts a download only when the module reports the URL is not in
            // progress, so repeated getView calls during scrolling do not queue duplicates.
            if (bitmap != null) {
                licon.setImageBitmap(bitmap);
            }else {
                if (!isDownLoading(imageUrl)) {
                    downLoadIcon(imageUrl, localPath);
                }
            }
        }

    }
    private boolean isDownLoading(String path) {

        // Defaults to false, so if the command throws, a download is attempted.
        boolean status = false;
        try {
            status = (Boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", path);

        } catch (MException e) {
            e.printStackTrace();
        }
        return status;

    }

    private void downLoadIcon(String path, String myStorePath) {

        // Without external storage no download is started and the row keeps the group icon.
        if (!Utils.isSDCardExist()) {
            return;
        }

        Command command = Command.create("/lornevo/IDownloadModule/downloadFile", path, myStorePath, null, null);
        // Results go through myHandler, so notifyDataSetChanged runs on the thread whose Looper
        // the handler was bound to when the adapter was built.
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult commandResult) {

                CommandResult.ResultType rt = commandResult.getResultType();
                switch (rt) {
                    case Success:
                        myHandler.sendEmptyMessage(LOADICON_SUCCESS);
                        break;

                    case Failed:
                        Message message = myHandler.obtainMessage();
                        // Failure sends the error text as obj, but handleMessage acts only on
                        // LOADICON_SUCCESS, so failures change nothing on screen.
                        message.obj = commandResult.getError().getMessage();
                        message.what = LOADICON_FAILED;
                        myHandler.sendMessage(message);
                        break;

                    default:
                        break;
                }

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);

        } catch (MException e) {
            e.printStackTrace();
            Message message = myHandler.obtainMessage();
            message.obj = e.getMessage();
            message.what = LOADICON_FAILED;
            myHandler.sendMessage(message);
        }

    }
    /**
     * Bound to the Looper of the thread that creates the adapter, because the no-argument Handler
     * constructor takes the current thread's Looper.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case LOADICON_SUCCESS:

                    // Redrawing calls getView again, which now finds the downloaded file via the
                    // bitmap cache.
                    UserGroupsAdapter.this.notifyDataSetChanged();
                    break;

            }

        }

    };
}
