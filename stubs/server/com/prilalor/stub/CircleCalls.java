/* Stand-in for the web service's circle (柠檬圈) calls: the post list, the count of new posts, the share counter. */
package com.prilalor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CircleCalls {
	private CircleCalls() {
	}

	/** Posts of a class, newest first; strLastTime (yyyy-MM-dd HH:mm:ss), when given, leaves out later posts. */
	public static String GetCommentsList(Map<String, String> p) {
		String last = p.get("strLastTime");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> post : Store.posts) {
			if (Store.is(post.get("CLASS"), p.get("strClass")) && Store.has(post.get("TOPIC"), p.get("strName"))
					&& (last == null || last.isEmpty() || post.get("POSTED").compareTo(last) <= 0)) {
				Map<String, String> row = new LinkedHashMap<>(post);
				row.put("TOPICTURE", post.get("PIC").equals("1") ? Store.img("circle" + post.get("ID")) : "");
				rows.add(row);
			}
		}
		Store.sort(rows, "POSTED", "desc");
		return Store.page(rows, p, "ID", "TOPIC", "POSTED", "MINCONTENT", "TOPICTURE", "RESPONSENUM", "FORWARD", "READS", "COUNT");
	}

	/** How many posts of a class came after strLastTime (all of them when it is empty). */
	public static String GetLastCount(Map<String, String> p) {
		String last = p.get("strLastTime");
		int n = 0;
		for (Map<String, String> post : Store.posts) {
			if (Store.is(post.get("CLASS"), p.get("strCategory")) && (last == null || post.get("POSTED").compareTo(last) > 0)) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	/** Counts one share of a post: "0,..." done, "1,..." no such post. */
	public static String UpdateForward(Map<String, String> p) {
		for (Map<String, String> post : Store.posts) {
			if (post.get("ID").equals(p.get("strId")) && post.get("CLASS").equals(p.get("strType"))) {
				post.put("FORWARD", String.valueOf(Integer.parseInt(post.get("FORWARD")) + 1));
				return "0,分享成功";
			}
		}
		return "1,没有这条记录";
	}
}
