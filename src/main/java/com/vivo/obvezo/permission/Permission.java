/*
 * Describes the result of a permission request, either for one permission or merged from a list of
 * results. Its fields are final. The list constructor folds the list through RxJava observables
 * and blocks on each one to get a plain value. The name is built by joining all names with ", ",
 * granted is set only when every item is granted, and the rationale flag is set when any item has
 * it. equals, hashCode and toString all use the same three fields.
 */
package com.vivo.obvezo.permission;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.List;

/**
 * Permission request result.
 */
public class Permission {

	/** Name of the request permissions. */
	public final String name;

	/** Whether the permission has been granted. */
	public final boolean granted;

	/** True if user has denied the permission previously. */
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted) {
		this(name, granted, false);
	}

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}

	/**
	 * Merge the follow fields:
	 * {@link #name},
	 * {@link #granted}
	 * and {@link #shouldShowRequestPermissionRationale}
	 *
	 * @param permissionList permissionList
	 */
	public Permission(List<Permission> permissionList) {
		// For example, CAMERA granted plus LOCATION denied with rationale merge into the name
		// "CAMERA, LOCATION", granted false and rationale true.
		this.name = joinNames(permissionList);
		this.granted = allGranted(permissionList);
		this.shouldShowRequestPermissionRationale = anyShouldShowRationale(permissionList);
	}

	private Boolean allGranted(List<Permission> from) {
		// fromIterable emits synchronously, so blockingGet returns at once on the calling thread.
		// For an empty list, all() yields true, so granted becomes true.
		return Observable.fromIterable(from).all(new Predicate<Permission>() {
			@Override
			public boolean test(Permission item) throws Exception {
				return item.granted;
			}
		}).blockingGet();
	}

	private String joinNames(List<Permission> from) {
		StringBuilder stringBuilder = Observable.fromIterable(from).map(new Function<Permission, String>() {
			@Override
			public String apply(Permission item) {
				return item.name;
			}
		}).collectInto(new StringBuilder(), new BiConsumer<StringBuilder, String>() {
			@Override
			public void accept(StringBuilder s, String name) {
				// The separator goes before each name except the first, which is detected by the
				// builder still being empty.
				if (s.length() != 0) {
					s.append(", ");
				}
				s.append(name);
			}
		}).blockingGet();
		return stringBuilder.toString();
	}

	private Boolean anyShouldShowRationale(List<Permission> from) {
		// For an empty list, any() yields false, so the merged rationale flag is false.
		return Observable.fromIterable(from).any(new Predicate<Permission>() {
			@Override
			public boolean test(Permission item) throws Exception {
				return item.shouldShowRequestPermissionRationale;
			}
		}).blockingGet();
	}

	@Override
	public boolean equals(Object o) {
		//如果o为当前对象直接返回true
		if (this == o) {
			return true;
		}
		//如果o为null 返回false
		if (o == null) {
			return false;
		}
		//判断两个类型是否相同
		if (Permission.class == o.getClass()) {

			Permission that = (Permission) o;
			if (granted != that.granted) {
				return false;
			}
			if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) {
				return false;
			}
			return name.equals(that.name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Name hash and the two flags (as 1 or 0) are combined with the multiplier 31, so objects
		// that are equal under equals get equal hashes.
		int result = name.hashCode();
		result = 31 * result + (granted ? 1 : 0);
		result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Permission{" +
				"name='" + name + '\'' +
				", granted=" + granted +
				", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
				'}';
	}
}
