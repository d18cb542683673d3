/*
 * Builds the URIs that callers pass to the provider. Each nested class holds one table's
 * collection URI and brings in that table's column names through its interface. The static helpers
 * build nested paths under the same AUTHORITY_URI base, always appending segments in a fixed
 * order, so they set the path shapes the provider must recognise. Vocabs and UserVocabs share one
 * column interface but use different paths.
 */
package com.allatra.provider;

import android.net.Uri;

/**
 * The content provider's URIs: one table URI each, and the per-item paths that the screens query and change.
 * A change notifies the table's URI, so observers of a table see changes made through any of its paths.
 */
public final class AllatraContract extends AllatraContractBase {

	/**
	 * The private constructor stops code outside the class from creating instances, so the class
	 * only holds constants and static builders.
	 */
	private AllatraContract() {
	}

	public static final class Categorys implements CategoryColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "categorys");
	}

	public static final class Servers implements ServerColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "servers");
	}

	public static final class Packages implements PackageColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "packages");
	}

	public static final class Topics implements TopicColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "topics");
	}

	public static final class Lessons implements LessonColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "lessons");
	}

	public static final class Vocabs implements VocabColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "vocabs");
	}

	public static final class UserVocabs implements VocabColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "uservocabs");
	}

	public static final class Messages implements MessageColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "messages");
	}

	/** categorys/{categoryId}/packages, with the user's ownership when a user id is given. */
	public static Uri getPackagesUri(String categoryId, String userId) {
		// appendPath encodes each id as a single segment, so an id that contains "/" does not add
		// extra path levels.
		Uri.Builder builder = AUTHORITY_URI.buildUpon().appendPath("categorys").appendPath(categoryId)
				.appendPath("packages");
		// A null or empty user id leaves out the query parameter and gives the plain list path.
		// Otherwise, for example, categoryId "7" and userId "u1" give
		// .../categorys/7/packages?UserId=u1.
		if (userId != null && !userId.isEmpty()) {
			builder.appendQueryParameter("UserId", userId);
		}
		return builder.build();
	}

	public static Uri getPackageUri(String categoryId, String packageId) {
		return AUTHORITY_URI.buildUpon().appendPath("categorys").appendPath(categoryId)
				.appendPath("packages").appendPath(packageId).build();
	}

	public static Uri getTopicsUri(String packageId) {
		return AUTHORITY_URI.buildUpon().appendPath("packages").appendPath(packageId).appendPath("topics").build();
	}

	public static Uri getTopicUri(String packageId, String topicId) {
		// This builds on getTopicsUri, so the single-topic path always extends the list path:
		// package 3 and topic 9 give .../packages/3/topics/9.
		return getTopicsUri(packageId).buildUpon().appendPath(topicId).build();
	}

	public static Uri getTopicVocabsUri(String topicId) {
		return AUTHORITY_URI.buildUpon().appendPath("topics").appendPath(topicId).appendPath("vocabs").build();
	}

	/** users/{userId}/vocabs/{language}; "*" stands for every language. */
	public static Uri getUserVocabsUri(String userId, String language) {
		// The language segment is always appended, so a query over all languages must pass the "*"
		// placeholder rather than leave the segment out.
		return AUTHORITY_URI.buildUpon().appendPath("users").appendPath(userId).appendPath("vocabs")
				.appendPath(language).build();
	}

	public static Uri getUserMessagesUri(String userId) {
		return AUTHORITY_URI.buildUpon().appendPath("users").appendPath(userId).appendPath("messages").build();
	}
}
