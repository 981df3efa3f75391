// Stand-in for the Xposed framework's XResForwarder: a module resource id that replaces a host's resource.
package android.content.res;

public class XResForwarder {
	public final XModuleResources resources;
	public final int id;

	XResForwarder(XModuleResources resources, int id) {
		this.resources = resources;
		this.id = id;
	}
}
