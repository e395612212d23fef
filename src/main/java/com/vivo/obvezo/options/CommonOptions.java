/*
 * Holds three connectivity parameters: service id, device id and error code. Gson serializes them
 * under the snake_case names given in the annotations. Builder fills one instance through chained
 * with-calls, and its copy constructor copies all three fields from another instance. build
 * returns the very object the Builder keeps changing, so with-calls made after build also change
 * options that were already returned.
 */
package com.vivo.obvezo.options;

import com.google.gson.annotations.SerializedName;

/**
 * 连通性公共参数对象。
 */
public class CommonOptions {

	@SerializedName("service_id")
	private String serviceId;

	@SerializedName("device_id")
	private String deviceId;

	@SerializedName("error_code")
	private Integer errorCode;

	public String getDeviceId() {
		return deviceId;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * 设置连通性serviceId。
	 *
	 * @param serviceId 服务id
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return serviceId;
	}

	@Override
	public String toString() {
		// The labels are shortened to sd and dd, so an example output is CommonOptions{sd='s1',
		// dd='d1', errorCode=null}.
		return "CommonOptions{" +
				"sd='" + serviceId + '\'' +
				", dd='" + deviceId + '\'' +
				", errorCode=" + errorCode +
				'}';
	}

	public static class Builder {

		private CommonOptions options = new CommonOptions();

		public Builder() {
		}

		public Builder(CommonOptions opt) {
			this.options.serviceId = opt.serviceId;
			this.options.deviceId = opt.deviceId;
			this.options.errorCode = opt.errorCode;
		}

		public Builder withServiceId(String serviceId) {
			options.setServiceId(serviceId);
			return this;
		}

		public Builder withDeviceId(String dd) {
			options.setDeviceId(dd);
			return this;
		}

		public Builder withErrorCode(Integer errorCode) {
			options.setErrorCode(errorCode);
			return this;
		}

		public CommonOptions build() {
			return this.options;
		}
	}
}
