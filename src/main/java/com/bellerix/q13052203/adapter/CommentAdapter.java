/*
 * Binds a list of Comment beans to rows of the game-detail comment layout, reusing row views
 * through CommentViewHolder. Each row shows the commenter's name, text, phone type, floor number
 * with a suffix string, and the comment time.
 */
package com.bellerix.q13052203.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.utils.MyApplication;
import com.vee.easyplay.bean.rom.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> comments;
	private Context context;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Item lookups return null and ids return 0, so callers cannot read a Comment back through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if(convertView == null){
			holder=new CommentViewHolder();
			convertView=View.inflate(context, R.layout.easygame_gamedetailtab2_listitem, null);
			// View ids are resolved by name through MyApplication only when a row is inflated;
			// reused rows take them from the holder.
			holder.userIcon=(ImageView) convertView.findViewById(MyApplication.getResourceId("id", "usericon"));
			holder.nickName=(TextView) convertView.findViewById(MyApplication.getResourceId("id", "usernick"));
			holder.content=(TextView) convertView.findViewById(MyApplication.getResourceId("id", "usercomment_content"));
			holder.deviceType=(TextView) convertView.findViewById(MyApplication.getResourceId("id", "devicetype"));
			holder.floor=(TextView) convertView.findViewById(MyApplication.getResourceId("id", "floor"));
			holder.commentTime=(TextView) convertView.findViewById(MyApplication.getResourceId("id", "commenttime"));
			convertView.setTag(holder);
		}else {
			holder=(CommentViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		comment.getUserHeadPic();
		String usernick = comment.getUserName();
		String userContent = comment.getContent();
		String deviceType = comment.getPhoneType();
		int floor = comment.getFloorNum();
		Date time = comment.getTime();
		// A new formatter is made on each call, giving year-month-day with 24-hour hours and
		// minutes and no seconds; getTime must be non-null or format throws.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(time);
		// Resource 0 clears any image a recycled row was showing.
		holder.userIcon.setImageResource(0);
		holder.nickName.setText(usernick);
		holder.content.setText(userContent);
		holder.deviceType.setText(deviceType);
		// The floor number is followed by the easygame_lou string, so floor 3 shows "3" and then
		// that text.
		holder.floor.setText(floor+context.getResources().getString(MyApplication.getResourceId("string", "easygame_lou")));
		holder.commentTime.setText(dateString);
		return convertView;
	}

	private final class CommentViewHolder {
		private ImageView userIcon;
	    private TextView nickName;
	    private TextView content;
	    private TextView deviceType;
	    private TextView floor;
	    private TextView commentTime;
	}
}
