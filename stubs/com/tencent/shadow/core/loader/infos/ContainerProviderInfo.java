// Stand-in for Shadow's ContainerProviderInfo (Shadow is served by no registry here): a container content provider.
package com.tencent.shadow.core.loader.infos;

public class ContainerProviderInfo {
    public final String className;
    public final String authority;

    public ContainerProviderInfo(String className, String authority) {
        this.className = className;
        this.authority = authority;
    }
}
