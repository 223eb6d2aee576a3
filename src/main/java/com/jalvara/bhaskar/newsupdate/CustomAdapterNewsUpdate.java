/*
 * Binds each news entry, a map of string fields, into a list row, using an image layout when the
 * entry has a non-empty "image" value and a text-only layout otherwise. Each row formats its date,
 * turns asterisk pairs into bold markup, shows an expandable message cut to a length limit, and
 * wires share, order and delete buttons. Order and delete clicks copy the row's ids into shared
 * fields, and setLikeToServer or deleteMessage then send an AQuery request whose callback reads
 * those fields back. orderCallBack stores the returned count in the local database, and
 * deleteCallBack removes the entry at pos and refreshes the list.
 */
package com.jalvara.bhaskar.newsupdate;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.usernewsupdate.DbControllerUserNews;
import com.jalvara.bhaskar.usernewsupdate.UserNewsActivity;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.Constant;
import com.jalvara.bhaskar.utils.ImageDownloadTask;
import com.jalvara.bhaskar.widgets.ExpandableTextView;
import com.jalvara.bhaskar.widgets.ViewImageActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows are built from usersList entries read by key: "image", "title", "cur_date", "message",
 * "order_status", "order_count", "msg_id" and "m_id".
 */
public class CustomAdapterNewsUpdate extends BaseAdapter {
    /**
     * The constructor stores the caller's list itself, so removals in deleteCallBack and the
     * "order_status"/"order_count" updates after an order change the caller's data too.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
    Context context;
    private DBControllerNewsUpdate controller;
    private DbControllerUserNews userController;
    HashMap<String, String> queryValues;
    private Integer post;
    private AQuery aQuery;

    private ProgressDialog prgDialog;
    String id = " ";


    /**
     * Shared by every row and click handler. If parsing a date fails, it keeps whatever text the
     * previous successful parse left here.
     */
    String dateStr = null;
    ProgressDialog mProgressDialog;
    /**
     * Local path of a row's image. It is overwritten by each image row built and again by each
     * image click, so it only holds the path set by the most recent of these.
     */
    String outputFile = " ";
    /**
     * messageId, m_id and likeCount1 are filled in by the click handlers and then read by
     * setLikeToServer, deleteMessage and the callbacks. A second click before the first response
     * arrives overwrites them.
     */
    String messageId = "";
    String m_id = "";
    String tenant_id = "";
    String likeCount1;
    private ConnectionDetector connectionDetector;
    /**
     * Position of the entry to remove. It is set by a delete click and read by deleteCallBack when
     * the server answers.
     */
    private int pos;
    /**
     * getView creates a new holder on each call and stores it as the row view's tag. Click
     * listeners capture the holder to reach the row's views later.
     */
    public class ViewHolder {
        ExpandableTextView message;
        TextView creationDate;
        TextView sharetextView;
        TextView orderProduct, title;
        ImageView img_download;
        TextView productOreded, orderCount, deletemsg;
        public Object llParent;
        ImageView newsimage;
    }

    public CustomAdapterNewsUpdate(Context context, ArrayList<HashMap<String, String>> usersList) {
        this.context = context;
        this.usersList = usersList;
        connectionDetector = new ConnectionDetector(context);
        aQuery = new AQuery(context);
        this.controller = new DBControllerNewsUpdate(context);
        // Only a UserNewsActivity context gets a user-news controller. The delete and order paths
        // test userController for null to choose which database to write.
        if (context instanceof UserNewsActivity) userController = new DbControllerUserNews(context);

    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public Object getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares maps by content, so two equal entries both report the index of the
        // first one.
        return usersList.indexOf(getItem(position));
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new layout and ignores the passed convertView, so every bound row
        // gets fresh views and fresh listeners.
        final ViewHolder holder = new ViewHolder();

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The null check must come first, or the later calls throw. Taken together, the three
        // checks only require a non-empty image value.
        if (usersList.get(position).get("image") != null && usersList.get(position).get("image").equals("") == false && usersList.get(position).get("image").length() > 0) {
            convertView = mInflater.inflate(R.layout.adapter_image_news, parent, false);
            holder.message = convertView.findViewById(R.id.message);
            holder.creationDate = convertView.findViewById(R.id.cur_date);
            holder.newsimage = convertView.findViewById(R.id.newsimageView);
            holder.img_download = convertView.findViewById(R.id.img_download);
            holder.title = convertView.findViewById(R.id.text_title);
            holder.sharetextView = convertView.findViewById(R.id.sharetextView);
            holder.orderProduct = convertView.findViewById(R.id.likeTextView);
            holder.productOreded = convertView.findViewById(R.id.likedTextView);
            holder.orderCount = convertView.findViewById(R.id.orderCount);
            holder.deletemsg = convertView.findViewById(R.id.deletemsg);
            convertView.setTag(holder);

            holder.title.setText(usersList.get(position).get("title"));
            String mydate = usersList.get(position).get("cur_date");
            // Stored dates are expected as "yyyy-MM-dd HH:mm:ss" and are shown as "dd MMM HH:mm",
            // which drops the year and seconds.
            DateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date df1 = datef.parse(mydate);
                SimpleDateFormat s = new SimpleDateFormat("dd MMM HH:mm");
                dateStr = s.format(df1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.creationDate.setText(dateStr);

    /*
     * Replace single * with <b> tag
     */
            int i = 0, c = 0;
            String msg = usersList.get(position).get("message");
            // The counter c alternates the replacement, so even-numbered asterisks open bold and
            // odd-numbered ones get the closing replacement. In "*a* b", the first asterisk opens
            // and the second closes. The loop ends on the pass where indexOf finds no asterisk,
            // and replaceFirst does nothing on that pass.
            while (i != -1) {
                i = msg.indexOf("*");
                if (c % 2 == 0) {
                    msg = msg.replaceFirst("\\*", "<\\b>");
                } else {
                    msg = msg.replaceFirst("\\*", "<\\//b>");
                }
                c++;
            }


            holder.message.setAnimationDuration(1000L);
            // set interpolators for both expanding and collapsing animations
            holder.message.setInterpolator(new OvershootInterpolator());
            holder.message.setExpandInterpolator(new OvershootInterpolator());
            holder.message.setCollapseInterpolator(new OvershootInterpolator());

            // Messages at or over TEXT_LIMIT show only their first TEXT_LIMIT characters, followed
            // by READ_MORE. Shorter messages are shown whole.
            if (msg.length() >= Constant.TEXT_LIMIT) {
                String subString = msg.substring(0, Constant.TEXT_LIMIT);
                // fromHtml ignores raw newlines and collapses runs of spaces, so newlines become
                // <br> and double spaces are kept with &nbsp;.
                holder.message.setText(Html.fromHtml(subString.replace("\n", "<br>").replace("  ", "&nbsp; ")
                        + Constant.READ_MORE));
            } else {
                holder.message.setText(Html.fromHtml(msg.replace("\n", "<br>").replace("  ", "&nbsp; ")));
            }
            holder.message.setTag(position);
            // Each tap switches the view between its expanded and collapsed states. The expand
            // listener below swaps the text to match.
            holder.message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.message.isExpanded()) {
                        holder.message.collapse();
                    } else {
                        holder.message.expand();
                    }
                }
            });

            // The anonymous listener needs an effectively final copy, because msg was reassigned
            // in the bold loop.
            final String finalMsg = msg;
            // Expanding shows the full text. Collapsing restores the cut text with READ_MORE, but
            // only when the message reaches the limit, because a shorter message was never cut.
            holder.message.setOnExpandListener(new ExpandableTextView.OnExpandListener() {

                @Override
                public void onExpand(ExpandableTextView view) {
                    holder.message.setText(Html.fromHtml(finalMsg.replace("\n", "<br>").replace("  ", "&nbsp; ")));
                }

                @Override
                public void onCollapse(ExpandableTextView view) {
                    if (finalMsg.length() >= Constant.TEXT_LIMIT)
                        holder.message.setText(Html.fromHtml(finalMsg.substring(0, Constant.TEXT_LIMIT).replace("\n", "<br>").replace("  ", "&nbsp; ")
                                + Constant.READ_MORE));
                }
            });

            final String urlStr = usersList.get(position).get("image");
            // Keeps the text after the last '/'. For "news/a.jpg" that is "a.jpg", and a value
            // with no slash is kept whole, since lastIndexOf gives -1 and the start becomes 0.
            final String imgName = urlStr.substring(urlStr.lastIndexOf('/') + 1, urlStr.length());
            // Downloaded images are looked up under external storage, then the app_folder string,
            // then "RB Image", by file name.
            outputFile = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + context.getString(R.string.app_folder)  + "/RB Image"
                    + "/" + imgName;
            File file = new File(outputFile);

            // A local copy is decoded from disk and the download marker is hidden. Without a local
            // copy, Picasso loads the full image value from the server path.
            if (file.exists()) {
                holder.img_download.setVisibility(View.INVISIBLE);
                Bitmap bmp = BitmapFactory.decodeFile(outputFile);
                holder.newsimage.setImageBitmap(bmp);
            } else {
                Picasso.with(context).load(ConnectionUrl.UPLOAD_IMAGE_PATH + usersList.get(position).get("image"))
                        .into(holder.newsimage);
            }

            holder.newsimage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The path is rebuilt at click time because the outputFile field may have been
                    // overwritten by later rows.
                    outputFile = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/RB Image"
                            + "/" + imgName;
                    File file = new File(outputFile);
                    if (file.exists()) {
                        holder.img_download.setVisibility(View.INVISIBLE);
                        String mydate = usersList.get(position).get("cur_date");
                        DateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date df1;
                        try {
                            df1 = datef.parse(mydate);
                            DateFormat destDf = new SimpleDateFormat("dd MMM HH:mm");
                            dateStr = destDf.format(df1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String tit = usersList.get(position).get("title").toString();
                        String msg = usersList.get(position).get("message").toString();

                        // ViewImageActivity receives module 1, the news-update label, the
                        // formatted date, the raw title and message (without bold markup), and the
                        // local file path.
                        Intent i = new Intent(context, ViewImageActivity.class);
                        i.putExtra("module", 1);
                        i.putExtra("type", context.getString(R.string.lable_newsupdate));
                        i.putExtra("date", dateStr);
                        i.putExtra("title", tit);
                        i.putExtra("message", msg);
                        i.putExtra("outputFile", outputFile);
                        context.startActivity(i);

                    } else {
                        // With no local file, an ImageDownloadTask is started for this position
                        // and file name. The URL here is built from the file name only, not from
                        // the full image value.
                        holder.img_download.setVisibility(View.INVISIBLE);
                        mProgressDialog = new ProgressDialog(context);
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDialog.setCancelable(true);

                        // execute this when the downloader must be fired
                        final ImageDownloadTask downloadTask = new ImageDownloadTask(context, position, imgName);
                        downloadTask.execute(ConnectionUrl.UPLOAD_IMAGE_PATH + imgName);


                        // Cancelling the dialog cancels the download task with interruption
                        // allowed.
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true);
                            }
                        });
                    }


                }
            });
            holder.sharetextView.setTag(position);
            holder.sharetextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String mydate = usersList.get(position).get("cur_date");
                    DateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date df1;
                    try {
                        df1 = datef.parse(mydate);
                        DateFormat destDf = new SimpleDateFormat("dd MMM HH:mm");
                        dateStr = destDf.format(df1);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The tag set on the share view equals position, so post and position select
                    // the same entry.
                    Integer post = (Integer) arg0.getTag();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is the share title string, the date, the trimmed title
                    // between asterisks, the raw message, then the share footer string. A date
                    // that fails to parse reuses the last dateStr.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            context.getString(R.string.share_news_title) + "\n" + dateStr + ", \n*"
                                    + usersList.get(position).get("title").trim() + "*\n\n" + usersList.get(post).get("message")
                                    + "\n\n" + context.getString(R.string.sharenews));
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }

            });

            // An "order_status" of "1" shows the ordered state and no order listener is attached.
            // Any other value shows the order button. A missing key throws, because equals is
            // called on null.
            if (usersList.get(position).get("order_status").equals("1")) {

                holder.orderProduct.setVisibility(View.INVISIBLE);
                holder.productOreded.setVisibility(View.VISIBLE);
                holder.orderCount.setTextColor(context.getResources().getColor(R.color.liked_color));
                holder.orderCount.setText(usersList.get(position).get("order_count"));

            } else {

                holder.orderProduct.setVisibility(View.VISIBLE);
                holder.productOreded.setVisibility(View.INVISIBLE);
                holder.orderCount.setText(usersList.get(position).get("order_count"));

                holder.orderProduct.setTag(position);
                holder.orderProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        holder.orderProduct.setVisibility(View.INVISIBLE);
                        holder.productOreded.setVisibility(View.VISIBLE);
                        holder.orderCount.setTextColor(context.getResources().getColor(R.color.liked_color));
                        // These fields must be set before setLikeToServer, which sends them, and
                        // before orderCallBack, which uses messageId for the database update.
                        messageId = usersList.get(position).get("msg_id");
                        m_id = usersList.get(position).get("m_id");
                        likeCount1 = usersList.get(position).get("order_count");
                        // "order_count" must be an integer string or parseInt throws. The +1 is
                        // shown at once, before the server answers. Once the order is sent the list
                        // entry keeps it, so a rebuilt row stays ordered.
                        int newCount = Integer.parseInt(likeCount1) + 1;
                        holder.orderCount.setText(Integer.toString(newCount));

                        // Without a connection the view still shows the ordered state and the
                        // raised count, but the entry is left unchanged, so the row reverts when
                        // the list is rebuilt.
                        if (connectionDetector.isConnectedToInternet()) {
                            setLikeToServer();
                            usersList.get(position).put("order_status", "1");
                            usersList.get(position).put("order_count", Integer.toString(newCount));
                            Toast.makeText(context, R.string.msg_order, Toast.LENGTH_SHORT).show();
                        } else {
                            connectionDetector.showToast();
                        }
                    }
                });
            }

            holder.deletemsg.setTag(position);
            holder.deletemsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // m_id is read by deleteMessage for the request and by the local delete on the
                    // next line.
                    m_id = usersList.get(position).get("m_id");
                    if (connectionDetector.isConnectedToInternet()) {
                        deleteMessage();
                        // The local row is deleted as soon as the request is sent, before the
                        // server has answered.
                        if (userController != null) userController.delete_byID(m_id); else controller.delete_byID(m_id);
                        // pos must hold this position by the time deleteCallBack runs, since the
                        // callback removes usersList.get(pos).
                        pos = position;
                    } else {
                        Toast.makeText(context, R.string.internet_disable, Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else {
            //For withOut image

            convertView = mInflater.inflate(R.layout.adapter_simple_news, parent, false);
            // This text-only branch binds the same views as the image branch, minus the image and
            // download views, and repeats the same date, bold, expand, share, order and delete
            // logic.
            holder.message = convertView.findViewById(R.id.message);
            holder.creationDate = convertView.findViewById(R.id.cur_date);
            holder.title = convertView.findViewById(R.id.text_title);
            holder.sharetextView = convertView.findViewById(R.id.sharetextView);
            holder.orderProduct = convertView.findViewById(R.id.likeTextView);
            holder.productOreded = convertView.findViewById(R.id.likedTextView);
            holder.orderCount = convertView.findViewById(R.id.orderCount);
            holder.deletemsg = convertView.findViewById(R.id.deletemsg);
            convertView.setTag(holder);

            holder.title.setText(usersList.get(position).get("title"));
            String mydate = usersList.get(position).get("cur_date");
            DateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date df1;

            try {
                df1 = datef.parse(mydate);
                DateFormat destDf = new SimpleDateFormat("dd MMM HH:mm");
                dateStr = destDf.format(df1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.creationDate.setText(dateStr);

    /*
     * Replace single * with <b> tag
     */
            int i = 0, c = 0;
            // Same bold replacement as in the image branch: asterisks alternate between opening
            // and closing markup, counted by c.
            String msg = usersList.get(position).get("message");
            while (i != -1) {
                i = msg.indexOf("*");
                if (c % 2 == 0) {
                    msg = msg.replaceFirst("\\*", "<\\b>");
                } else {
                    msg = msg.replaceFirst("\\*", "<\\//b>");
                }
                c++;
            }


            holder.message.setAnimationDuration(1000L);
            // set interpolators for both expanding and collapsing animations
            holder.message.setInterpolator(new OvershootInterpolator());
            holder.message.setExpandInterpolator(new OvershootInterpolator());
            holder.message.setCollapseInterpolator(new OvershootInterpolator());

            if (msg.length() >= Constant.TEXT_LIMIT) {
                String subString = msg.substring(0, Constant.TEXT_LIMIT);
                holder.message.setText(Html.fromHtml(subString.replace("\n", "<br>").replace("  ", "&nbsp; ")
                        + Constant.READ_MORE));
            } else {
                holder.message.setText(Html.fromHtml(msg.replace("\n", "<br>").replace("  ", "&nbsp; ")));
            }
            holder.message.setTag(position);
            holder.message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.message.isExpanded()) {
                        holder.message.collapse();
                    } else {
                        holder.message.expand();
                    }
                }
            });

            final String finalMsg = msg;
            holder.message.setOnExpandListener(new ExpandableTextView.OnExpandListener() {

                @Override
                public void onExpand(ExpandableTextView view) {
                    holder.message.setText(Html.fromHtml(finalMsg.replace("\n", "<br>").replace("  ", "&nbsp; ")));


                }

                @Override
                public void onCollapse(ExpandableTextView view) {
                    if (finalMsg.length() >= Constant.TEXT_LIMIT)
                        holder.message.setText(Html.fromHtml(finalMsg.substring(0, Constant.TEXT_LIMIT).replace("\n", "<br>").replace("  ", "&nbsp; ")
                                + Constant.READ_MORE));
                }
            });


            holder.sharetextView.setTag(position);
            holder.sharetextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String mydate = usersList.get(position).get("cur_date");
                    DateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date df1;

                    try {
                        df1 = datef.parse(mydate);
                        DateFormat destDf = new SimpleDateFormat("dd MMM HH:mm");
                        dateStr = destDf.format(df1);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Integer post = (Integer) arg0.getTag();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            context.getString(R.string.share_news_title) + "\n" + dateStr + ", \n*"
                                    + usersList.get(position).get("title").trim() + "*\n\n" + usersList.get(post).get("message")
                                    + "\n\n" + context.getString(R.string.sharenews));
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

                }

            });

            // Same ordered or unordered choice as in the image branch, keyed on "order_status".
            if (usersList.get(position).get("order_status").equals("1")) {

                holder.orderProduct.setVisibility(View.INVISIBLE);
                holder.productOreded.setVisibility(View.VISIBLE);
                holder.orderCount.setTextColor(context.getResources().getColor(R.color.liked_color));
                holder.orderCount.setText(usersList.get(position).get("order_count"));

            } else {

                holder.orderProduct.setVisibility(View.VISIBLE);
                holder.productOreded.setVisibility(View.INVISIBLE);
                holder.orderCount.setText(usersList.get(position).get("order_count"));

                holder.orderProduct.setTag(position);
                holder.orderProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        holder.orderProduct.setVisibility(View.INVISIBLE);
                        holder.productOreded.setVisibility(View.VISIBLE);
                        holder.orderCount.setTextColor(context.getResources().getColor(R.color.liked_color));
                        messageId = usersList.get(position).get("msg_id");
                        m_id = usersList.get(position).get("m_id");
                        likeCount1 = usersList.get(position).get("order_count");

                        // Unlike the image branch, an empty count counts as 0. "" gives 1 and "4"
                        // gives 5. A non-numeric string still throws.
                        int newCount = (likeCount1.isEmpty() ? 0 : Integer.parseInt(likeCount1)) + 1;
                        holder.orderCount.setText(Integer.toString(newCount));

                        // The entry is updated only when online, so an offline order only lasts
                        // until the row is rebuilt.
                        if (connectionDetector.isConnectedToInternet()) {
                            setLikeToServer();
                            usersList.get(position).put("order_status", "1");
                            usersList.get(position).put("order_count", Integer.toString(newCount));
                            Toast.makeText(context, R.string.msg_order, Toast.LENGTH_SHORT).show();
                        } else {
                            connectionDetector.showToast();
                        }
                    }
                });
            }

            holder.deletemsg.setTag(position);
            holder.deletemsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_id = usersList.get(position).get("m_id");
                    if (connectionDetector.isConnectedToInternet()) {
                        deleteMessage();
                        if (userController != null) userController.delete_byID(m_id); else controller.delete_byID(m_id);
                        pos = position;
                    } else {
                        Toast.makeText(context, R.string.internet_disable, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Handles the order request's response. It reads the "OrderProduct" array and then writes the
     * count to whichever local database the constructor chose.
     */
    AjaxCallback<JSONObject> orderCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            super.callback(url, object, status);
            Log.e("NewsAdapter", "Response " + object + "Status code :" + status.getCode());
            if (object != null) {

                try {
                    JSONArray categories = object.getJSONArray("OrderProduct");

                    // Each element overwrites likeCount, so with several elements the last
                    // "order_count" wins. An empty array leaves the previous value.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        likeCount = catObj.get("order_count").toString();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            // This runs even when object is null, for example after a failed request. The database
            // then gets the earlier likeCount, which starts as "".
            if (userController != null) userController.updateLike(messageId, likeCount); else controller.updateLike(messageId, likeCount);

        }
    };

    /**
     * Written only by orderCallBack and carried over between responses. It is not the count shown
     * in the row.
     */
    String likeCount = "";

    /**
     * The request parameters are tag "OrderProduct" plus the m_id and messageId fields. The caller
     * must set both fields before this call.
     */
    private void setLikeToServer() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag", "OrderProduct");
        mParams.put("m_id", m_id);
        mParams.put("messageId", messageId);
        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, mParams,
                JSONObject.class, orderCallBack);
    }


    /**
     * Runs when the delete request finishes. It does not check the response or status before
     * removing the entry.
     */
    AjaxCallback<JSONObject> deleteCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            super.callback(url, object, status);
            Log.e("NewsAdapter", "Response " + object + "Status code :" + status.getCode());

            // Closes the non-cancelable dialog that deleteMessage opened. prgDialog must have been
            // created by deleteMessage before this callback runs.
            prgDialog.dismiss();
            // Removes by index pos. Because the local database row is already gone, the list and
            // the database agree after the refresh.
            usersList.remove(pos);
            notifyDataSetChanged();

        }
    };

    /**
     * Asks the server to delete the selected message.
     */
    private void deleteMessage() {
        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(context);
        // Set Progress Dialog Text
        prgDialog.setMessage(context.getString(R.string.removing));
        // The dialog cannot be cancelled by the user, so it blocks the screen until deleteCallBack
        // dismisses it.
        prgDialog.setIndeterminate(false);
        // Set Cancelable as False
        prgDialog.setCancelable(false);
        prgDialog.show();

        // The request carries tag "deletePost" and the current m_id. The delete click handler sets
        // m_id before calling this method.
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag", "deletePost");
        mParams.put("m_id", m_id);
        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, mParams,
                JSONObject.class, deleteCallBack);

    }

}
