/*
 * Builds one day's column of the timetable as a vertical stack. Courses whose djj parses are
 * sorted by starting lesson. Each one becomes a coloured TextView lessonHeight × (lessons spanned)
 * tall, and the gaps are filled with blank Views. The column therefore covers LESSON_COUNT lesson
 * heights, plus 1px margins around each course. lesson tracks the next free period, so a course
 * overlapping an earlier one is skipped. Tapping a course opens CourseListMsgActivity with that
 * course's JSON.
 */
package com.priledor;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.controller.CourseListMsgActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 课程表中的一天(一列)：按节次从上到下排列当天的课程，空的节次留白；点击课程打开课程详情
 */
public class CourseListDayView extends LinearLayout {

	/** 每天的节数，和课程表左侧的节次列一致 */
	public static final int LESSON_COUNT = 12;

	/** 课程块的背景色，按顺序轮换 */
	private static final int[] COURSE_COLORS = { R.color.theme_blue, R.color.green2c, R.color.yellowff8400, R.color.red_dd514f };

	public CourseListDayView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CourseListDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * @param context 上下文
	 * @param array   当天的课程，每门课的 djj 为节次(如 "1,2")；为 null 时清空这一天
	 */
	public void setDayData(final Context context, JSONArray array) {
		removeAllViews();

		int lessonHeight = getResources().getDimensionPixelSize(R.dimen.course_lesson_height);

		// 按开始节次排序
		List<JSONObject> courses = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject course = array.optJSONObject(i);
			// Dropping courses with an unparseable djj here lets the comparator and the loop rely
			// on getLessons never returning null.
			if (course != null && getLessons(course) != null) {
				courses.add(course);
			}
		}
		Collections.sort(courses, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject o1, JSONObject o2) {
				return getLessons(o1)[0] - getLessons(o2)[0];
			}
		});

		// 下一个要排的节次
		int lesson = 1;
		for (int i = 0; i < courses.size(); i++) {
			final JSONObject course = courses.get(i);
			int[] lessons = getLessons(course);
			// Clamped to the column. For example, "0,13" is drawn over lessons 1 to 12.
			int start = Math.max(lessons[0], 1);
			int end = Math.min(lessons[1], LESSON_COUNT);
			// 和前一门课重叠或超出节数的不显示
			if (start < lesson || start > end) {
				continue;
			}
			if (start > lesson) {
				addBlank(lessonHeight * (start - lesson));
			}

			TextView courseView = new TextView(context);
			courseView.setGravity(Gravity.CENTER);
			courseView.setTextColor(getResources().getColor(R.color.white));
			courseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			int padding = Utils.dipToPixels(context, 2);
			courseView.setPadding(padding, padding, padding, padding);
			// The colour index counts skipped courses too, so colours follow the sorted list, not
			// only the drawn blocks.
			courseView.setBackgroundColor(getResources().getColor(COURSE_COLORS[i % COURSE_COLORS.length]));
			String room = course.optString("jsmc");
			// Shows "kcmc@jsmc" when a room is given, and only kcmc otherwise.
			courseView.setText(Utils.isTextEmptyNull(room) ? course.optString("kcmc") : course.optString("kcmc") + "@" + room);
			courseView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 课程详情页通过 data 读取这门课
					Intent intent = new Intent(context, CourseListMsgActivity.class);
					intent.putExtra("data", course.toString());
					context.startActivity(intent);
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, lessonHeight * (end - start + 1));
			params.setMargins(1, 1, 1, 1);
			addView(courseView, params);

			lesson = end + 1;
		}
		// If the last course ended at lesson 8, lesson is 9 here and a blank 4 lessons tall fills
		// the rest.
		if (lesson <= LESSON_COUNT) {
			addBlank(lessonHeight * (LESSON_COUNT - lesson + 1));
		}
	}

	private void addBlank(int height) {
		addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * @return 课程的开始和结束节次，djj 不是数字时为 null
	 */
	private static int[] getLessons(JSONObject course) {
		// "3,4" gives [3,4], "5" gives [5,5], "1,2,3,4" gives [1,4] (first and last), and "4,2"
		// gives [4,4]. "" or "a" fails to parse and gives null.
		String[] djj = course.optString("djj").split(",");
		try {
			int start = Integer.parseInt(djj[0].trim());
			int end = Integer.parseInt(djj[djj.length - 1].trim());
			return new int[] { start, Math.max(start, end) };
		} catch (Exception e) {
			return null;
		}
	}
}
