package com.wm.distman.install;

import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

/**
 * One panel known to the InstallerPanelManager: the panel object and the
 * properties (type, stage, order, flags) it was inserted with.
 */
public class InstallerPanelStore {

	/** bit of props marking a panel of the installer itself, kept when the
	 *  product panels are removed */
	private static final int STATIC_TYPE = 2;

	public String className;
	public String canonicalName;
	public String resourceBundleName;
	public IInstallerPanel installerPanel;
	public IInstallerAccess installerAccess;
	public DMPanel panel;
	/** 1 wizard, 2 action, 3 progress, 4 progress group, 5 condition */
	public int type;
	/** one of the ids of props.Stages */
	public int stage;
	public int props;
	public double rankBias;
	public String beforeClass;
	public String afterClass;
	public String rightBeforeClass;
	public String rightAfterClass;
	public String flags;
	public boolean enabled;

	public boolean isStaticType() {
		return (props & STATIC_TYPE) != 0;
	}

	/** @return true if flag is one of the comma separated flags */
	public boolean isFlagType(String flag) {
		return DistManUtils.memberOf(flags, flag);
	}

	/** @return the stage ids in the order their panels run */
	public static int[] stages() {
		Stages[] all = Stages.values();
		int[] ids = new int[all.length];
		for (int i = 0; i < all.length; i++)
			ids[i] = all[i].getId();
		return ids;
	}

	/** @return the type id of a "type" property, 0 if it is unknown */
	public static int stringToInstallerPanelType(String type) {
		if (type == null)
			return 0;
		type = type.trim();
		if (type.equalsIgnoreCase(PanelTypes.WIZARD_PANEL.getName()))
			return 1;
		if (type.equalsIgnoreCase(PanelTypes.ACTION_PANEL.getName()))
			return 2;
		if (type.equalsIgnoreCase(PanelTypes.PROGRESS_PANEL.getName()))
			return 3;
		if (type.equalsIgnoreCase(PanelTypes.PROGRESS_GROUP_PANEL.getName()))
			return 4;
		if (type.equalsIgnoreCase(PanelTypes.CONDITION_PANEL.getName()))
			return 5;
		return 0;
	}

	/** @return the stage id of a "stage" property, 0 if it is unknown */
	public static int stringToInstallerPanelStage(String stage) {
		if (stage != null) {
			stage = stage.trim();
			for (Stages s : Stages.values()) {
				if (s.getName().equalsIgnoreCase(stage))
					return s.getId();
			}
		}
		DebugLog.println("IPS> unknown panel stage " + stage);
		return 0;
	}

	public String toString() {
		return className + " (type " + type + ", stage " + stage + ", rankBias " + rankBias + ")";
	}
}
