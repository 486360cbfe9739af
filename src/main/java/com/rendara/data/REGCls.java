package com.rendara.data;

/**
 * The request body {method, system, params} that Gson writes under these names.
 */
public class REGCls {
	private String method;
	/**
	 * This is com.rendara.data.System, which shadows java.lang.System inside this package.
	 */
	private System system;
	private Params params;
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public System getSystem() {
		return system;
	}
	public void setSystem(System system) {
		this.system = system;
	}
	public Params getParams() {
		return params;
	}
	public void setParams(Params params) {
		this.params = params;
	}
	@Override
	public String toString() {
		return "REGCls{method=" + method + ", system=" + system + ", params=" + params + "}";
	}
}
