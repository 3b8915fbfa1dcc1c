/*
 * Orders a mixed list of TopicEntity and UrlEntity items newest first, with pinned topics ahead of
 * the rest. A topic counts as pinned when its id is a key in Runtime's top data map. Two pinned
 * topics are ranked by their top time, and a pinned topic set against anything unpinned gets the
 * key Long.MAX_VALUE - 1. Every other item is ranked by a time stamp of its own. compare turns
 * each pair into two long keys, and getSortValue maps them to -1, 1 or 0 so the larger key comes
 * first.
 */
package com.lornevo.util;

import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;

import java.util.Comparator;

public class MixComparator implements Comparator<Object> {
	@Override
	public int compare(Object lhs, Object rhs) {
		if (lhs != null && rhs != null) {
			long tempLhs = 0;
			long tempRhs = 0;
			if ((lhs instanceof TopicEntity) && (rhs instanceof TopicEntity)) {
				TopicEntity lhsTopic = (TopicEntity) lhs;
				TopicEntity rhsTopic = (TopicEntity) rhs;
				// 1.有效
				if (Runtime.getInstance().getTopDataMap().containsKey(lhsTopic.getId()) && Runtime.getInstance().getTopDataMap().containsKey(rhsTopic.getId())) {
					// containsKey has already passed for both ids, but the stored value may still
					// be null, and then that side keeps a key of 0. Example: top times 5 and 9
					// give keys 5 and 9, so rhs sorts first.
					TopEntity topEntity = Runtime.getInstance().getTopDataMap().get(lhsTopic.getId());
					if (topEntity != null) {
						tempLhs = topEntity.getTopTime();
					}
					topEntity = Runtime.getInstance().getTopDataMap().get(rhsTopic.getId());
					if (topEntity != null) {
						tempRhs = topEntity.getTopTime();
					}
				}
				// 2.有效,无效
				else if (Runtime.getInstance().getTopDataMap().containsKey(lhsTopic.getId()) && !Runtime.getInstance().getTopDataMap().containsKey(rhsTopic.getId())) {
					tempLhs = Long.MAX_VALUE - 1;
					// An unpinned topic uses its latest message time and falls back to its update
					// time when that is null or 0. MAX_VALUE - 1 keeps the pinned lhs above any
					// such time.
					tempRhs = rhsTopic.getLatestMessageTime() != null && rhsTopic.getLatestMessageTime() != 0 ? rhsTopic.getLatestMessageTime() : rhsTopic.getUpdateTime();
				}
				// 3.无效,有效
				else if (!Runtime.getInstance().getTopDataMap().containsKey(lhsTopic.getId()) && Runtime.getInstance().getTopDataMap().containsKey(rhsTopic.getId())) {
					tempLhs = lhsTopic.getLatestMessageTime() != null && lhsTopic.getLatestMessageTime() != 0 ? lhsTopic.getLatestMessageTime() : lhsTopic.getUpdateTime();
					tempRhs = Long.MAX_VALUE - 1;
				}
				// 4.无效，无效
				else {
					tempLhs = lhsTopic.getLatestMessageTime() != null && lhsTopic.getLatestMessageTime() != 0 ? lhsTopic.getLatestMessageTime() : lhsTopic.getUpdateTime();
					tempRhs = rhsTopic.getLatestMessageTime() != null && rhsTopic.getLatestMessageTime() != 0 ? rhsTopic.getLatestMessageTime() : rhsTopic.getUpdateTime();
				}
			} else if ((lhs instanceof TopicEntity) && (rhs instanceof UrlEntity)) {
				TopicEntity lhsT = (TopicEntity) lhs;
				UrlEntity rhsUrl = (UrlEntity) rhs;
				// 1. 有效,有效
				if (Runtime.getInstance().getTopDataMap().containsKey(lhsT.getId())) {
					tempLhs = Long.MAX_VALUE - 1;
					tempRhs = rhsUrl.getUpdateTime();
				}
				// 2. 无效，无效（求无效的更新时间和无效的更新时间做比较）
				else {
					// Example: a latest message time of 0 with an update time of 1500, against a
					// url updated at 1200, gives 1500 vs 1200, so the topic sorts first.
					tempLhs = lhsT.getLatestMessageTime() != null && lhsT.getLatestMessageTime() != 0 ? lhsT.getLatestMessageTime() : lhsT.getUpdateTime();
					tempRhs = rhsUrl.getUpdateTime();
				}
			} else if ((lhs instanceof UrlEntity) && (rhs instanceof UrlEntity)) {
				UrlEntity lhsU = (UrlEntity) lhs;
				UrlEntity rhsU = (UrlEntity) rhs;
				// Two urls compare only by their update times, so the top data map is never
				// consulted here.
				tempLhs = lhsU.getUpdateTime();
				tempRhs = rhsU.getUpdateTime();
			} else if ((lhs instanceof UrlEntity) && rhs instanceof TopicEntity) {
				UrlEntity lhsU = (UrlEntity) lhs;
				TopicEntity rhsT = (TopicEntity) rhs;
				// 1. 有效,有效
				if (Runtime.getInstance().getTopDataMap().containsKey(rhsT.getId())) {
					tempLhs = lhsU.getUpdateTime();
					tempRhs = Long.MAX_VALUE - 1;
				}
				// 2. 无效，无效（即：无效的户外业务和无效的话题更新时间做比较），不考虑话题户外的无效?
				else {
					tempLhs = lhsU.getUpdateTime();
					tempRhs = rhsT.getLatestMessageTime() != null && rhsT.getLatestMessageTime() != 0 ? rhsT.getLatestMessageTime() : rhsT.getUpdateTime();
				}
			}

			// Pairs that match none of the four type cases keep both keys at 0 and compare as
			// equal.
			return getSortValue(tempLhs, tempRhs);

		} else {
			// If either argument is null the result is -1, whichever side the null is on.
			return -1;
		}
	}

	/**
	 * Example: 200 vs 100 returns -1, which places lhs first; 100 vs 200 returns 1; equal keys
	 * return 0.
	 */
	private int getSortValue(Long tempLhs, Long tempRhs) {
		// 小于0，则lhs排在rhs的前面（按时间降序）
		if (tempLhs == null || tempRhs == null) {
			return -1;
		} else if (tempLhs > tempRhs) {
			return -1;
		} else if (tempLhs < tempRhs) {
			return 1;
		} else {
			return 0;
		}
	}

}
