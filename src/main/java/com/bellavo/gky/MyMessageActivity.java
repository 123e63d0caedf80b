/*
 * Shows a paged list of messages fetched through DataLoader, draws each row according to its
 * fromResource code, and opens a matching screen when a row is tapped. initView builds the adapter
 * and listeners, then starts the first refresh. Pull-to-refresh and load-more send the same paged
 * request. taskFinished, the DataLoader callback, then replaces or appends to mMsgArr according to
 * mIsReadMore. Tapping an unread row marks it read locally and sends a status-update task, while
 * the clear button sends a parameterless MessageRead task whose result triggers a full reload.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.priledor.emoji.EmojiTextView;
import com.priledor.emoji.EmojiUtils;
import com.model.ImageLoadHelper;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.pay.WaitPayCenterList;
import com.bellavo.gky.phaset.IdentifyRequestActivity;
import com.bellavo.gky.phaset.integral.IntegralWebViewActivity;
import com.bellavo.gky.phaset.unioffices.UniOfficesActivity;
import com.bellavo.gky.store.StoreGoodsMoreDetailsActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity
{
    /**
     * Anonymous adapter built in initView; it reads mMsgArr directly, so notifyDataSetChanged must
     * follow every reassignment of that array.
     */
    private ContentAdapter mListAdapter;
    private PullToRefreshListView mListView;
    /**
     * Messages currently shown, in list order. Refresh results replace it and load-more results
     * are appended; adapter index i is list position i + 2 in the click handler.
     */
    private JSONArray mMsgArr;
    /**
     * One-based number of the page last requested. Refresh resets it to 1, load-more increments it
     * before sending, and taskFinished steps it back if that load-more fails.
     */
    private int mPageNo = 1;
    /**
     * True while a load-more request is outstanding; taskFinished reads it to choose append over
     * replace, then clears it.
     */
    private boolean mIsReadMore = false;
    /**
     * Header row holding the empty-state text, shown only when a finished load leaves no messages.
     */
    private ViewGroup mHeaderMsgNotifyView;

    @Override protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_my_message );

        initView();
    }

    /**
     * Wires the title, adapter, header, refresh and load-more listeners, row clicks and the clear
     * button. It must run after setContentView because every view is looked up by id.
     */
    protected void initView()
    {
        TextView tView = (TextView)findViewById( R.id.textview_title );
        tView.setText( getString( R.string.message_title ) );

        mListAdapter = new ContentAdapter()
        {

            @Override
            public View getView( int position , View convertView , ViewGroup parent )
            {
                // Rows are recycled, so every branch below must set the text, visibility, image
                // and background it relies on, or values from an earlier message leak into this
                // row.
                if( convertView == null )
                {
                    convertView = View.inflate( MyMessageActivity.this , R.layout.listcell_mymsg , null );
                }

                // Entries that are not JSON objects give null here, and the row is returned with
                // whatever it last showed.
                JSONObject dic = mMsgArr.optJSONObject( position );
                if( dic != null )
                {
                    ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic.optString( "content" ) );
                    TextView timeView = (TextView)convertView.findViewById( R.id.textview_date );
                    timeView.setText( Utils.friendlyTime( MyMessageActivity.this , dic.optLong( "createDate" ) ) );

                    // The sender block prefers "resource" over "fromUser"; a message with neither
                    // gets an empty title and a blank image.
                    if( dic.has( "resource" ) )
                    {
                        JSONObject dic2 = dic.optJSONObject( "resource" );
                        if( dic2 != null )
                        {
                            // For code 15 the layout is swapped: the message text becomes the
                            // title and the resource's name becomes the content line.
                            if( dic.optInt( "fromResource" ) != 15 )
                            {
                                EmojiTextView titleView2 = (EmojiTextView)convertView.findViewById( R.id.textview_title );
                                // The title uses nickName when the resource has that key,
                                // otherwise name.
                                titleView2.setEmojiText( dic2.has( "nickName" ) ? dic2.optString( "nickName" ) : dic2.optString( "name" ) );

                            }
                            else
                            {
                                ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( dic.optString( "content" ) );
                                ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic2.optString( "name" ) );
                            }

                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            // The image key is headImage if present, else image; the placeholder
                            // is the person style only when the resource carries a nickName.
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , dic2.optString( dic2.has( "headImage" ) ? "headImage" : "image" ) , dic2.has( "nickName" ) ? ImageLoadHelper.PlaceholderType.PlaceholderImage_Person : ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                        }
                    }
                    else if( dic.has( "fromUser" ) )
                    {
                        JSONObject dic2 = dic.optJSONObject( "fromUser" );
                        if( dic2 != null )
                        {
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( dic2.optString( "nickName" ) );

                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , dic2.optString( "headImage" ) , ImageLoadHelper.PlaceholderType.PlaceholderImage_Person );
                        }
                    }else {
                        ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( "" );
                        // Loading an empty URL resets the recycled ImageView to the normal
                        // placeholder so no earlier picture remains.
                        ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                        ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                    }

                    // This switch runs after the sender block, so for the listed codes its title,
                    // content and icon override what that block set. Any other code keeps the
                    // sender block's text, with content made visible and the background cleared.
                    switch( dic.optInt( "fromResource" ) )
                    {
                        case 26:
                        {
                            // The content line is forced visible because an earlier row using this
                            // view may have hidden it.
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.VISIBLE );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic.optString( "content" ) );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( getResources().getString( R.string.identify_msg ) );
                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            // The image is cleared with an empty URL before the fixed icon is set
                            // as the background, so the icon is not hidden by an old picture;
                            // codes 46, 47, 13, 14, 19 and 0 follow the same pattern.
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.icon_verification  );
                        }
                            break;
                        case 46:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.VISIBLE );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic.optString( "content" ) );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText(getResources().getString( R.string.message_charging ));

                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );

                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.icon_charging );
                        }
                            break;
                        case 47:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.VISIBLE );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic.optString( "content" ) );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText(getResources().getString( R.string.message_order ));

                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );

                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.icon_cancel_order );
                        }
                            break;
                        case 27:
                        {
                            // Unlike the other listed codes, this case loads no image, so whatever
                            // the sender block loaded stays; only the background is cleared.
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( 0 );
                            String content = dic.optString( "content" );
                            // The text is split on the full-width colon "：", not the ASCII colon.
                            // Text without it, or empty text, becomes the title alone with the
                            // content line hidden.
                            if (Utils.isTextEmpty( content )|| !content.contains( "：" )) {
                                convertView.findViewById( R.id.textview_content ).setVisibility( View.GONE );
                                ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( content );
                            }else{
                                // Example: "A：B" gives title "A：" and content "B". "A：B：C" also
                                // shows only "A：" and "B", since parts after the second are not
                                // used.
                                String[] arr = content.split( "：" );
                                if (arr != null) {
                                    // String.split drops trailing empty strings, so "A：" yields
                                    // one part: the title shows "A" without the colon and the
                                    // content is hidden.
                                    if (arr.length==1) {
                                        ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( arr[0] );
                                        convertView.findViewById( R.id.textview_content ).setVisibility( View.GONE );
                                    }else{
                                        convertView.findViewById( R.id.textview_content ).setVisibility( View.VISIBLE );
                                        ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( arr[0]+"：" );
                                        ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( arr[1] );
                                    }
                                }
                            }
                        }
                            break;
                        case 13:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.GONE );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( dic.optString( "content" ) );
                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.consultationicon );
                        }
                            break;
                        case 14:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.GONE );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( dic.optString( "content" ) );
                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.feedbackicon );
                        }
                            break;
                        case 19:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.VISIBLE );
                            // Only the text before "_des_" is shown; "X_des_Y" displays "X", and
                            // text without the marker is shown whole.
                            try {
                                ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic.optString( "content" ).split( "_des_" )[0] );
                            } catch (Exception e) {
                                e.printStackTrace();
                                ( (EmojiTextView)convertView.findViewById( R.id.textview_content ) ).setEmojiText( dic.optString( "content" ) );
                            }

                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( getResources().getString( R.string.message_tybs ) );
                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.icon_work );
                        }
                            break;

                        case 0:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.GONE );
                            ( (EmojiTextView)convertView.findViewById( R.id.textview_title ) ).setEmojiText( dic.optString( "content" ) );
                            ImageView imageview = (ImageView)convertView.findViewById( R.id.imageview );
                            ImageLoadHelper.loadImage( getBaseContext() , imageview , "" , ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal );
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( R.drawable.information_system );
                        }
                            break;
                        default:
                        {
                            convertView.findViewById( R.id.textview_content ).setVisibility( View.VISIBLE );
                            convertView.findViewById( R.id.imageview ).setBackgroundResource( 0 );
                        }
                            break;
                    }
                    // The unread marker is hidden only when status exists and equals "10",
                    // ignoring case; a missing or different status shows it.
                    if(dic.has( "status" )&&dic.optString( "status" ).equalsIgnoreCase( "10" )){
                        convertView.findViewById( R.id.view_unread ).setVisibility( View.GONE );

                    }else{
                        convertView.findViewById( R.id.view_unread ).setVisibility( View.VISIBLE );
                    }
                }

                return convertView;
            }

            @Override
            public int getCount()
            {

                // Returns 0 until the first load stores an array, so the list draws no rows before
                // then.
                return mMsgArr == null ? 0 : mMsgArr.length();
            }

        };

        mListView = (PullToRefreshListView)findViewById( R.id.puulto_listview );
        mHeaderMsgNotifyView = (ViewGroup)View.inflate( this , R.layout.header_my_chat, null );
        tView = (TextView)mHeaderMsgNotifyView.findViewById( R.id.textview_msgnull );
        tView.setText( getResources().getString( R.string.message_null ) );
        // Starts hidden; taskFinished shows it through setViewStatus once a load finishes with no
        // messages.
        mHeaderMsgNotifyView.setVisibility( View.GONE );
        // Added as a non-selectable header, so it shifts message positions in the click handler
        // but cannot itself be tapped.
        mListView.addHeaderView( mHeaderMsgNotifyView , null , false );
        mListView.setAdapter( mListAdapter );
        mListView.setOnRefreshListener( new PullToRefreshListView.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // Refresh restarts at page 1 and clears mIsReadMore so taskFinished replaces
                // mMsgArr instead of appending.
                mPageNo = 1;
                mIsReadMore = false;

                HashMap<String,Object> params = new HashMap<String ,Object>();
                params.put( "pageNo" , mPageNo );
                // Page size 20 pairs with the "more than 19" test in taskFinished that decides
                // whether another page may exist.
                params.put( "pageSize" , 20 );
                DataLoader.getInstance().startTaskForResult( TaskType.TaskOrMethod_MessageClassifiedMsgs ,  params , MyMessageActivity.this );
            }
        } );
        // Load-more stays off until taskFinished receives a full page.
        mListView.setRemoreable( false );
        mListView.setOnRemoreListener( new PullToRefreshListView.OnRemoreListener()
        {

            @Override
            public void onRemore()
            {
                // The page number is advanced before sending; if the request fails, taskFinished
                // decrements it so the same page is asked for next time.
                mPageNo += 1;
                mIsReadMore = true;

                HashMap<String,Object> params = new HashMap<String ,Object>();
                params.put( "pageNo" , mPageNo );
                params.put( "pageSize" , 20 );
                DataLoader.getInstance().startTaskForResult( TaskType.TaskOrMethod_MessageClassifiedMsgs ,  params , MyMessageActivity.this );
            }
        } );

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id)
            {
                // List positions include rows ahead of the messages, one being
                // mHeaderMsgNotifyView, so 2 is subtracted to index mMsgArr. A tap on a header
                // gives a negative index, optJSONObject returns null, and nothing happens.
                // Changing the header count requires changing this offset.
                JSONObject dic = mMsgArr.optJSONObject(position-2);
                if (dic!=null) {
                    // Runs for any row not already marked read, before any navigation, so every
                    // tapped unread message is updated even when its code opens nothing.
                    if(!dic.has( "status" )||!dic.optString( "status" ).equalsIgnoreCase( "10" )){
                        try {
                            // Writing "10" into the cached message keeps the marker hidden when
                            // the row is redrawn, before any server reply.
                            dic.put( "status", "10" );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        view.findViewById( R.id.view_unread ).setVisibility( View.GONE );
                        HashMap<String ,Object > params = new HashMap<String ,Object >();
                        params.put( "messageId" , dic.optString( "id" ) );
                        // The request sends the message id, the string form of fromResource and
                        // the status value "11"; the local copy is set to "10", the value getView
                        // tests for.
                        params.put( "status" , "11" );
                        params.put( "resourceType" , dic.optString( "fromResource" ) );
                        DataLoader.getInstance().startTaskForResult( TaskType.TaskOrMethod_MessageUpdateMsgStatus , params , MyMessageActivity.this );
                    }
                    switch (dic.optInt( "fromResource" )) {
                        case 27:
                        {
                            if (dic.has( "resource" )) {
                                JSONObject obj = dic.optJSONObject( "resource" );
                                if (obj!=null) {
                                    Intent intent = new Intent(MyMessageActivity.this, IntegralWebViewActivity.class);
                                    // The URL carries the header user id, the stored token and the
                                    // resource's id as query parameters. If resource is missing or
                                    // not an object, nothing opens.
                                    intent.putExtra( "url", "https://app.gkd.edu.cn/integral/gift_details/gift_details.html?XPS-UserId="+DataLoader.getInstance().getHeaderUsetId()+"&XPS-Token="+SharedPreferenceHandler.getXPSToken( MyMessageActivity.this )+ "&id=" +obj.optString( "id" ));
                                    startActivity( intent );
                                }
                            }
                        }
                            break;
                        case 26:
                        {
                            Intent intent = new Intent(MyMessageActivity.this, IdentifyRequestActivity.class);
                            intent.putExtra( "id", dic.optString( "id" ) );
                            intent.putExtra( "fromId", dic.optString( "fromId" ) );
                            intent.putExtra( "content", dic.optString( "content" ) );
                            // verifyStatus falls back to 1 when absent. Request code 10021 is the
                            // one onActivityResult checks before reloading the list.
                            intent.putExtra( "verifyStatus", dic.optInt( "verifyStatus",1 ) );
                            startActivityForResult( intent, 10021 );
                        }
                            break;
                        case 47://取消订单
                            break;
                        case 46:
                        {
                            Intent intent = new Intent(MyMessageActivity.this , WaitPayCenterList.class);
                            startActivity( intent );
                        }
                            break;
                        case 21://就业指导
                        {
                            if (dic.has( "resource" )) {
                                JSONObject obj = dic.optJSONObject( "resource" );
                                if (obj!=null) {
                                    Intent intent = new Intent(MyMessageActivity.this , PublishRecruitDetailsActivity.class);
                                    intent.putExtra( "id", obj.optString( "id" ) );
                                    startActivity( intent );
                                }
                            }
                        }
                            break;
                        case 15:
                        {
							if (dic.has( "resource" )) {
								JSONObject obj=dic.optJSONObject("resource");
								if (obj!=null) {
									Intent intent=new Intent(MyMessageActivity.this,StoreGoodsMoreDetailsActivity.class);
									// The resource's id is passed under the key "shopId".
									intent.putExtra("shopId",obj.optString("id"));
									startActivity(intent);
								}
							}
						}
                            break;
                        case 14://意见反馈
                        {
                            Intent intent = new Intent(MyMessageActivity.this ,FeedbackActivity.class);
                            intent.putExtra( "isFeedback", true );
                            startActivity( intent );
                        }
                            break;
                        case 13://在线咨询
                        {
                            Intent intent = new Intent(MyMessageActivity.this ,OnlineConsultActivity.class);
                            intent.putExtra( "resourceType", 13 );
                            intent.putExtra( "typeNum", dic.optString( "typeNum" ) );
                            startActivity( intent );
                        }
                            break;
                        case 17:
                        {
                            if (dic.has( "resource" )) {
                                JSONObject obj = dic.optJSONObject( "resource" );
                                if (obj!=null) {
                                    Intent intent = new Intent(MyMessageActivity.this , SecondHandandLostDetailsActivity.class);
                                    intent.putExtra( "goodsid", obj.optString( "id" ) );
                                    // nativeCode takes the resource's type, or 1 when it has none.
                                    intent.putExtra( "nativeCode", obj.optInt( "type",1 ) );
                                    startActivity( intent );
                                }
                            }
                        }
                            break;
                        case 19:
                        {
                            // Example: "text_workId_42" splits into ["text", "42"] and opens with
                            // id "42". Content without the marker yields one part and nothing
                            // opens.
                            String[] parts = dic.optString( "content" ).split( "_workId_" );
                            if (parts.length > 1) {
                                Intent intent = new Intent(MyMessageActivity.this ,UniOfficesActivity.class);
                                intent.putExtra( "id", parts[1] );
                                startActivity( intent );
                            }
                        }
                            break;
                        case 0:
                        {
                            Intent intent = new Intent(MyMessageActivity.this ,SystemAnnouncementActivity.class);
                            startActivity( intent );
                        }
                            break;
                        default:
                        {
                            // Resource is preferred over fromUser when both exist. A message with
                            // neither opens FeedbackActivity with the whole message JSON string as
                            // "data".
                            if (dic.has( "resource" )||dic.has( "fromUser" )) {
                                DataLoader.getInstance().openResourceMsg( MyMessageActivity.this , dic.optInt( "fromResource" ) , dic.has( "resource" )?dic.optJSONObject( "resource" ):dic.optJSONObject( "fromUser" ) );
                            }else{
                                Intent intent = new Intent(MyMessageActivity.this ,FeedbackActivity.class);
                                intent.putExtra( "data", dic.toString() );
                                startActivity( intent );
                            }
                        }
                            break;
                    }
                }
            }
        } );
        FrameLayout fl_button = (FrameLayout)findViewById( R.id.fl_clean_msg );
        fl_button.setVisibility( View.VISIBLE );
        fl_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // The dialog shown here is removed by removeDialogCustom at the start of
                // taskFinished, which runs for any finished task.
                showDialogCustom( 1001 );
                // Sent with no parameters; its result case in taskFinished starts a refresh so the
                // rows are reloaded.
                DataLoader.getInstance().startTaskForResult( TaskType.TaskOrMethod_Message_MessageRead ,  null , MyMessageActivity.this );
            }
        } );

        // Called last, after the adapter and listeners are in place, to start the first load.
        mListView.startRefresh();
    }

    /**
     * Applies the same visibility to every direct child and then to the group itself, so the
     * header's contents and container stay in step.
     */
    private void setViewStatus( ViewGroup view , int status )
    {
        for( int i = 0 ; i < view.getChildCount() ; i++ )
        {
            view.getChildAt( i ).setVisibility(status );
        }
        view.setVisibility(status);
    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data )
    {
        super.onActivityResult( requestCode , resultCode , data );

        // Acts only on a successful return from the screen started with request code 10021 in the
        // click handler.
        if( resultCode == RESULT_OK && requestCode == 10021 && mListView != null )
        {
            // If the list is not already stacking from the bottom it is set to do so, then always
            // reset to false, so stackFromBottom ends false before the reload starts.
            if( !mListView.isStackFromBottom() )
            {
                mListView.setStackFromBottom( true );
            }

            mListView.setStackFromBottom( false );
            mListView.startRefresh();
        }
    }

    /**
     * Handles the completion of every task this screen starts. It dismisses the dialog, ends the
     * list's loading state, rolls back a failed load-more, and drops null or Error results. The
     * rest is then dispatched by task type.
     */
    @Override
    public void taskFinished( TaskType taskType , Object result , boolean isfinish )
    {
        super.taskFinished( taskType , result , isfinish );
        // Runs for every task, including the per-tap status updates, so any finished task
        // dismisses the dialog.
        removeDialogCustom();

        if( mListView != null )
        {
            // Ends the refresh or load-more indicator whatever the outcome.
            mListView.complete();
        }

        // Example: page 3 is requested and returns null or an Error, so mPageNo falls back to 2
        // and the next load-more asks for page 3 again.
        if( mIsReadMore && taskType == TaskType.TaskOrMethod_MessageClassifiedMsgs
                && ( result == null || result instanceof Error ) )
        {
            mIsReadMore = false;
            mPageNo--;
        }
        // A null result ends here, after the rollback above, with no message shown.
        if( result == null )
        {
            return;
        }
        // Errors from status updates are dropped silently; other errors show their message in a
        // toast, and any exception from the toast is ignored.
        if( result instanceof Error && taskType != TaskType.TaskOrMethod_MessageUpdateMsgStatus )
        {
            try
            {
                Toast.makeText( this , ( (Error)result ).getMessage() , Toast.LENGTH_SHORT ).show();
            }
            catch( Exception e )
            {

            }

            return;
        }

        switch( taskType )
        {
            case TaskOrMethod_MessageClassifiedMsgs:
            {
                if( result instanceof JSONObject )
                {
                    JSONObject dataDic = (JSONObject)result;

                    if( ( (JSONObject)result ).has( "items" ) )
                    {
                        JSONArray arr = dataDic.optJSONArray( "items" );
                        // More than 19 items means a full page of 20 arrived, so another page may
                        // exist; a shorter page turns load-more off.
                        if( arr != null && arr.length() > 19 )
                        {
                            mListView.setRemoreable( true );
                        }
                        else
                        {
                            mListView.setRemoreable( false );
                        }
						// Emoji replacement is applied to the new page only; rows already in
						// mMsgArr were handled when their own page arrived.
						EmojiUtils.replaceEmoji(arr);
                        if( mIsReadMore )
                        {
                            mIsReadMore = false;

                            // A load-more page is joined onto the existing rows; a refresh instead
                            // replaces the array so stale rows disappear.
                            mMsgArr = DataLoader.getInstance().joinJSONArray(mMsgArr, arr);
                        }
                        else
                        {
                            mMsgArr = arr;
                        }
                    }
                    else
                    {
                        // A response without "items" turns off load-more but leaves mMsgArr as it
                        // was.
                        mListView.setRemoreable( false );
                    }
                }
                else
                {
                    mListView.setRemoreable( false );
                }

                // The empty-state header is driven by the combined array after this response, not
                // by the size of the new page.
                if( mMsgArr == null || mMsgArr.length() == 0 )
                {
                    setViewStatus( mHeaderMsgNotifyView , View.VISIBLE );
                }
                else
                {
                    setViewStatus( mHeaderMsgNotifyView , View.GONE );

                }
                if( mListAdapter != null )
                {
                    mListAdapter.notifyDataSetChanged();
                }
            }
                break;
            case TaskOrMethod_Message_MessageRead:
            {
                if (mListView!=null) {
                    // After the MessageRead task succeeds, the list reloads from page 1 so row
                    // states come from the server.
                    mListView.startRefresh();
                }
            }
                break;
        }
    }
}
