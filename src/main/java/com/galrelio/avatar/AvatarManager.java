/*
 * Maps avatar image URLs to bundled drawable resources and to numeric avatar ids, and turns a
 * position in a fixed list of drawables back into a URL. Two static maps keyed by the full URL
 * (base path plus file name) are filled once when the enum class initializes. Lookups are exact
 * string matches and return -1 when the URL is absent. The single INSTANCE holds the position
 * list. The position lookup walks the URL map backwards from a drawable to its URL, keeping only
 * URLs that also have an id.
 */
package com.galrelio.avatar;

import com.galrelio.buraco.R;
import com.galrelio.util.HostSettings;

import java.util.HashMap;
import java.util.Map;

public enum AvatarManager {

	INSTANCE;

	// Base URL of the remote avatar images
	private static final String GALRELIO_AVATAR_PATH = HostSettings.resolve("http://static.galrelio.com/images/avatar/");
	
	/**
	 * URL to drawable resource id, 47 entries. avatar_peq0.gif and nophoto_small.gif share one
	 * drawable. The bot images and avatar_nophoto.png have a drawable but no id and no list
	 * position.
	 */
	private static final Map<String, Integer> localAvatar = new HashMap<String, Integer>();
	/**
	 * URL to numeric avatar id, 41 entries, one per drawable in the position list below. The
	 * number in the file name is the id, e.g. avatar_peq103.jpg gives 103, and nophoto_small.gif
	 * gives 0.
	 */
	private static final Map<String, Integer> avatarIds = new HashMap<String, Integer>();
	/**
	 * Position list of drawables: index 0 is the no-photo image, 1 to 20 are the jpg avatars 100
	 * to 128 in ascending order, and 21 to 40 are the gif avatars 1 to 20. Positions and ids
	 * differ, e.g. index 2 holds avatar_peq103 (id 103) and index 21 holds avatar_peq1 (id 1). It
	 * is an instance field, so it is built when INSTANCE is constructed.
	 */
	private Integer[] localAvatarIdArray = {
			R.drawable.nophoto_small,
			R.drawable.avatar_peq100,
			R.drawable.avatar_peq103,
			R.drawable.avatar_peq104,
			R.drawable.avatar_peq107,
			R.drawable.avatar_peq109,
			R.drawable.avatar_peq111,
			R.drawable.avatar_peq112,
			R.drawable.avatar_peq113,
			R.drawable.avatar_peq114,
			R.drawable.avatar_peq115,
			R.drawable.avatar_peq116,
			R.drawable.avatar_peq117,
			R.drawable.avatar_peq121,
			R.drawable.avatar_peq122,
			R.drawable.avatar_peq123,
			R.drawable.avatar_peq124,
			R.drawable.avatar_peq125,
			R.drawable.avatar_peq126,
			R.drawable.avatar_peq127,
			R.drawable.avatar_peq128,
			R.drawable.avatar_peq1,
			R.drawable.avatar_peq2,
			R.drawable.avatar_peq3,
			R.drawable.avatar_peq4,
			R.drawable.avatar_peq5,
			R.drawable.avatar_peq6,
			R.drawable.avatar_peq7,
			R.drawable.avatar_peq8,
			R.drawable.avatar_peq9,
			R.drawable.avatar_peq10,
			R.drawable.avatar_peq11,
			R.drawable.avatar_peq12,
			R.drawable.avatar_peq13,
			R.drawable.avatar_peq14,
			R.drawable.avatar_peq15,
			R.drawable.avatar_peq16,
			R.drawable.avatar_peq17,
			R.drawable.avatar_peq18,
			R.drawable.avatar_peq19,
			R.drawable.avatar_peq20,

	};

	//populate local avatar map
	static {
		// Runs once at class initialization and relies on GALRELIO_AVATAR_PATH and both maps being
		// set first, which their earlier position in the source guarantees. Keys include the
		// resolved base path, so a lookup matches only if the caller's URL has exactly the same
		// prefix, file name and extension.
		localAvatar.put(GALRELIO_AVATAR_PATH+"nophoto_small.gif", R.drawable.nophoto_small);
		// avatar_peq0.gif shows the no-photo drawable but has no entry in avatarIds, so
		// getIdOfAvatar returns -1 for it.
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq0.gif", R.drawable.nophoto_small);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq1.gif", R.drawable.avatar_peq1);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq2.gif", R.drawable.avatar_peq2);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq3.gif", R.drawable.avatar_peq3);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq4.gif", R.drawable.avatar_peq4);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq5.gif", R.drawable.avatar_peq5);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq6.gif", R.drawable.avatar_peq6);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq7.gif", R.drawable.avatar_peq7);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq8.gif", R.drawable.avatar_peq8);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq9.gif", R.drawable.avatar_peq9);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq10.gif", R.drawable.avatar_peq10);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq11.gif", R.drawable.avatar_peq11);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq12.gif", R.drawable.avatar_peq12);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq13.gif", R.drawable.avatar_peq13);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq14.gif", R.drawable.avatar_peq14);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq15.gif", R.drawable.avatar_peq15);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq16.gif", R.drawable.avatar_peq16);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq17.gif", R.drawable.avatar_peq17);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq18.gif", R.drawable.avatar_peq18);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq19.gif", R.drawable.avatar_peq19);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq20.gif", R.drawable.avatar_peq20);
		
		// The higher-numbered avatars are keyed with .jpg, so asking for avatar_peq100.gif finds
		// nothing and yields -1.
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq100.jpg", R.drawable.avatar_peq100);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq103.jpg", R.drawable.avatar_peq103);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq104.jpg", R.drawable.avatar_peq104);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq107.jpg", R.drawable.avatar_peq107);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq109.jpg", R.drawable.avatar_peq109);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq111.jpg", R.drawable.avatar_peq111);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq112.jpg", R.drawable.avatar_peq112);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq113.jpg", R.drawable.avatar_peq113);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq114.jpg", R.drawable.avatar_peq114);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq115.jpg", R.drawable.avatar_peq115);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq116.jpg", R.drawable.avatar_peq116);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq117.jpg", R.drawable.avatar_peq117);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq121.jpg", R.drawable.avatar_peq121);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq122.jpg", R.drawable.avatar_peq122);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq123.jpg", R.drawable.avatar_peq123);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq124.jpg", R.drawable.avatar_peq124);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq125.jpg", R.drawable.avatar_peq125);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq126.jpg", R.drawable.avatar_peq126);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq127.jpg", R.drawable.avatar_peq127);
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_peq128.jpg", R.drawable.avatar_peq128);
		
		//bots
		localAvatar.put(GALRELIO_AVATAR_PATH+"bot1.png", R.drawable.bot1);
		localAvatar.put(GALRELIO_AVATAR_PATH+"bot2.png", R.drawable.bot2);
		localAvatar.put(GALRELIO_AVATAR_PATH+"bot3.png", R.drawable.bot3);
		localAvatar.put(GALRELIO_AVATAR_PATH+"bot4.png", R.drawable.bot4);
		
		//nophoto
		localAvatar.put(GALRELIO_AVATAR_PATH+"avatar_nophoto.png", R.drawable.avatar_nophoto);
		
		//avatar ids
		avatarIds.put(GALRELIO_AVATAR_PATH+"nophoto_small.gif", 0);
		
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq100.jpg", 100);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq103.jpg", 103);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq104.jpg", 104);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq107.jpg", 107);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq109.jpg", 109);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq111.jpg", 111);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq112.jpg", 112);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq113.jpg", 113);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq114.jpg", 114);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq115.jpg", 115);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq116.jpg", 116);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq117.jpg", 117);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq121.jpg", 121);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq122.jpg", 122);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq123.jpg", 123);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq124.jpg", 124);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq125.jpg", 125);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq126.jpg", 126);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq127.jpg", 127);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq128.jpg", 128);
		
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq1.gif", 1);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq2.gif", 2);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq3.gif", 3);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq4.gif", 4);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq5.gif", 5);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq6.gif", 6);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq7.gif", 7);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq8.gif", 8);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq9.gif", 9);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq10.gif", 10);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq11.gif", 11);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq12.gif", 12);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq13.gif", 13);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq14.gif", 14);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq15.gif", 15);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq16.gif", 16);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq17.gif", 17);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq18.gif", 18);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq19.gif", 19);
		avatarIds.put(GALRELIO_AVATAR_PATH+"avatar_peq20.gif", 20);
		
		
	}

	/**
	 * Getter
	 *
	 * @return the local avatar map
	 */
	public final Map<String, Integer> getLocalavatar() {
		// Returns the map object itself. Entries a caller adds or removes change what
		// getLocalAvatarResourceId and getAvatarFromIdArrayPosition see.
		return localAvatar;
	}
	
	/**
	 * Returns the id for an exact URL match, else -1. For example, the base path plus
	 * "avatar_peq125.jpg" gives 125 and the base path plus "bot2.png" gives -1. A null argument
	 * also gives -1, since no null key is ever stored.
	 */
	public final int getIdOfAvatar(String avatar){
		// The containsKey check keeps a missing key from reaching the unboxing of get's null
		// result into int, which would throw NullPointerException.
		return avatarIds.containsKey(avatar) ? avatarIds.get(avatar) : -1;
	}

	/**
	 * Get the Resource ID of a local avatar from the given url if it exists.
	 * 
	 * @param avatar
	 * @return the resource id field from R.drawable when url is a local avatar. -1 in any other case
	 */
	public int getLocalAvatarResourceId(String avatar) {
		// Same check-then-get pattern as getIdOfAvatar. For example, the base path plus "bot1.png"
		// returns the bot1 drawable even though that URL has no id.
		return localAvatar.containsKey(avatar) ? localAvatar.get(avatar) : -1;
	}

	/**
	 * returns avatar from position, if any
	 * @param position
	 * @return avatar url, null if not present
	 */
	public String getAvatarFromIdArrayPosition(int position){
		// -1 marks an out-of-range position. It fails the check below, so positions such as -1 or
		// 41 return null.
		Integer resourceId = -1;
		if (position >= 0 && position < localAvatarIdArray.length) {
			resourceId = localAvatarIdArray[position];
		}
		if(resourceId >= 0){
			// Linear reverse search by value, among the URLs with an avatar id: position 0 gives
			// nophoto_small.gif, never avatar_peq0.gif (id -1), whatever the HashMap order.
			for (Map.Entry<String, Integer> entry : localAvatar.entrySet()) {
				// Only the first matching entry is returned. For position 1 the drawable is
				// avatar_peq100, and the one URL carrying it is the avatar_peq100.jpg key, which
				// is returned.
				if(entry.getValue().intValue() == resourceId && avatarIds.containsKey(entry.getKey())){
					return entry.getKey();
				}
			}
		}
		// For an in-range position this is not reached with the current entries, because each
		// drawable in the list has a URL that is also in avatarIds.
		return null;
	}

	/**
	 * Returns the array itself, so writing into it changes what getAvatarFromIdArrayPosition
	 * resolves. Its length, 41, bounds the valid positions.
	 */
	public Integer[] getLocalAvatarIdArray() {
		return localAvatarIdArray;
	}
}
