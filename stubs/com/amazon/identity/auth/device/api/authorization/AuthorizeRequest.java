/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): one sign-in request.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AuthorizeRequest {

	public enum GrantType { ACCESS_TOKEN, AUTHORIZATION_CODE }

	private final RequestContext context;
	private final List<Scope> scopes;
	private final GrantType grantType;
	private final String codeChallenge;
	private final String codeChallengeMethod;

	private AuthorizeRequest(Builder builder) {
		this.context = builder.context;
		this.scopes = new ArrayList<>(builder.scopes);
		this.grantType = builder.grantType;
		this.codeChallenge = builder.codeChallenge;
		this.codeChallengeMethod = builder.codeChallengeMethod;
	}

	/** @return the proof key's code challenge (PKCE), null when none was given */
	public String getCodeChallenge() {
		return codeChallenge;
	}

	public String getCodeChallengeMethod() {
		return codeChallengeMethod;
	}

	public RequestContext getRequestContext() {
		return context;
	}

	public List<Scope> getScopes() {
		return scopes;
	}

	public GrantType getGrantType() {
		return grantType;
	}

	public static final class Builder {

		private final RequestContext context;
		private final List<Scope> scopes = new ArrayList<>();
		private GrantType grantType = GrantType.ACCESS_TOKEN;
		private String codeChallenge;
		private String codeChallengeMethod;

		public Builder(RequestContext context) {
			this.context = context;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public Builder addScopes(Scope... scopes) {
			this.scopes.addAll(Arrays.asList(scopes));
			return this;
		}

		public Builder forGrantType(GrantType grantType) {
			this.grantType = grantType;
			return this;
		}

		public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
			this.codeChallenge = codeChallenge;
			this.codeChallengeMethod = codeChallengeMethod;
			return this;
		}

		public AuthorizeRequest build() {
			return new AuthorizeRequest(this);
		}
	}
}
