// Stand-in for the Xposed framework's XModuleResources: a module's own resources, which fwd hands
// to a host package as a reference to the module's resource id.
package android.content.res;

public class XModuleResources {
	public final String modulePath;

	private XModuleResources(String modulePath) {
		this.modulePath = modulePath;
	}

	public static XModuleResources createInstance(String modulePath, XResources origRes) {
		return new XModuleResources(modulePath);
	}

	public XResForwarder fwd(int id) {
		return new XResForwarder(this, id);
	}
}
