// Stand-in for Simple Facebook (not served): app id, namespace and permissions.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
	final String appId;
	final String namespace;
	final Permission[] permissions;

	private SimpleFacebookConfiguration(Builder builder) {
		appId = builder.mAppId;
		namespace = builder.mNamespace;
		permissions = builder.mPermissions;
	}

	public static class Builder {
		private String mAppId;
		private String mNamespace;
		private Permission[] mPermissions = new Permission[0];

		public Builder setAppId(String appId) {
			mAppId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			mNamespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			mPermissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
