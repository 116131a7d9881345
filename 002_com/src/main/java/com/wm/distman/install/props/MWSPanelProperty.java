/*
 * Renders a fixed block of five panel property lines, in the order type, class, resource bundle,
 * stage and rank bias, each ending in a newline. It holds no per-instance state, so every instance
 * prints the same text.
 */
package com.wm.distman.install.props;

public class MWSPanelProperty implements IComplexProperty{
    
    private static String PANEL_TYPE_PROP = "panels/PortalStartConfiguratorSerenity/type=InstallerProgressGroupPanel";
    private static String PANEL_CLASS_PROP = "panels/PortalStartConfiguratorSerenity/class=com.talrero.portal.install.server.PortalStartConfiguratorSerenity";
    private static String PANEL_RESOURCE_PROP = "panels/PortalStartConfiguratorSerenity/resourceBundle=com.talrero.portal.install.CommonUIFrameworkMessages";
    private static String PANEL_STAGE_PROP = "panels/PortalStartConfiguratorSerenity/stage=PostFileCopy";
    private static String PANEL_RANKBIAS_PROP = "panels/PortalStartConfiguratorSerenity/rankBias=99";
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(PANEL_TYPE_PROP).append("\n");
        sb.append(PANEL_CLASS_PROP).append("\n");
        sb.append(PANEL_RESOURCE_PROP).append("\n");
        sb.append(PANEL_STAGE_PROP).append("\n");
        sb.append(PANEL_RANKBIAS_PROP).append("\n");
        return sb.toString();
    }
}
