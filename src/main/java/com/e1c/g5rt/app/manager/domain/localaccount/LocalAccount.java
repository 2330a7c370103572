/*
 * Immutable local account with a required id and login, an optional telephone and email, and an
 * active flag. Instances come only from Builder. The id and login setters reject null or empty
 * values with IllegalArgumentException, and build() checks again so an account can't be built if
 * either setter was never called. Equality and hashing cover all five fields.
 */
package com.e1c.g5rt.app.manager.domain.localaccount;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.Objects;

public final class LocalAccount {
	@Nonnull
	public String getId() {
		return id;
	}

	@Nonnull
	public String getLogin() {
		return login;
	}

	@Nullable
	public String getTelephone() {
		return telephone;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	public boolean isActive() {
		return isActive;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		LocalAccount that = (LocalAccount) o;
		return isActive == that.isActive && id.equals(that.id) && Objects.equals(login, that.login) &&
				Objects.equals(telephone, that.telephone) && Objects.equals(email, that.email);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, login, telephone, email, isActive);
	}

	//<editor-fold desc="Builder">

	@Nonnull
	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setId(String id) {
			if (id == null || id.isEmpty())
				throw new IllegalArgumentException("id must not be null or empty");

			this.id = id;
			return this;
		}

		public Builder setLogin(String login) {
			if (login == null || login.isEmpty())
				throw new IllegalArgumentException("login must not be null or empty");

			this.login = login;
			return this;
		}

		public Builder setTelephone(@Nullable String telephone) {
			this.telephone = telephone;
			return this;
		}

		public Builder setEmail(@Nullable String email) {
			this.email = email;
			return this;
		}

		public Builder setIsActive(boolean isActive) {
			this.isActive = isActive;
			return this;
		}

		public LocalAccount build() {
			// The check is repeated here because a setter that was never called leaves its field
			// null, which the setter checks can't catch.
			if (id == null || id.isEmpty())
				throw new IllegalStateException("id must be set");
			if (login == null || login.isEmpty())
				throw new IllegalStateException("login must be set");

			return new LocalAccount(this);
		}

		//<editor-fold desc="impl">

		private String id;
		private String login;
		@Nullable
		private String telephone;
		@Nullable
		private String email;
		/**
		 * Defaults to false, so an account is inactive unless setIsActive(true) is called.
		 */
		private boolean isActive;

		//</editor-fold>
	}

	//</editor-fold>


	//<editor-fold desc="impl">

	private final String id;
	private final String login;
	private final String telephone;
	private final String email;
	private final boolean isActive;

	/**
	 * Copies the builder's values, so later builder calls don't affect this account and one
	 * builder can produce several accounts.
	 */
	private LocalAccount(Builder b) {
		this.id = b.id;
		this.login = b.login;
		this.telephone = b.telephone;
		this.email = b.email;
		this.isActive = b.isActive;
	}

	//</editor-fold>

}
