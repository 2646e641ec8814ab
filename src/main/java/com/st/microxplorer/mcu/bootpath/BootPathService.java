package com.st.microxplorer.mcu.bootpath;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.mcu.memorymap.IMemoryMapService;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The boot path (secure boot) service of an MCU that offers several: its modes file lists them as
 * the possible values of the parameter BootPath (value: a {@link IBootPathService.BootPathType}
 * name, comment: its description), and the memory regions each needs as parameters whose id is the
 * boot path and whose default value is "&lt;context&gt;:&lt;start&gt;:&lt;size&gt;" (the name of
 * the parameter names the region). A boot path other than LEGACY, once chosen, gives the memory map
 * its regions.
 */
public class BootPathService extends Service implements IBootPathService {

	static final Logger log = LogManager.getLogger(BootPathService.class.getName());

	private static final String BOOT_PATH = "BootPath";

	public BootPathService(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}

	@Override
	public String getBootPathWizardTitle() {
		return "Boot path of " + (getMcu() == null ? "" : getMcu().getName());
	}

	@Override
	public List<BootPathDescription> getBootPathList() {
		List<BootPathDescription> list = new ArrayList<>();
		RefParameter p = getParameter(BOOT_PATH);
		if (p != null)
			for (RefParameter.ParamValue v : p.getPossibleValues())
				list.add(new BootPathDescription(BootPathType.getEnumFromString(v.getValue()), v.getComment()));
		return list;
	}

	@Override
	public IWizardChoiceGroup getRootWizardChoiceGroup() {
		return new IWizardChoiceGroup() {
			@Override
			public String getName() {
				return BOOT_PATH;
			}

			@Override
			public List<String> getChoices() {
				List<String> choices = new ArrayList<>();
				for (BootPathDescription d : getBootPathList())
					choices.add(BootPathType.getStringFromEnum(d.getType()));
				return choices;
			}

			@Override
			public String getSelectedChoice() {
				return getUserSelectedBootPath();
			}

			@Override
			public boolean setSelectedChoice(String choice) {
				return setUserSelectedBootPath(choice);
			}
		};
	}

	@Override
	public boolean setUserSelectedBootPath(String bootPath) {
		RefParameter p = getParameter(BOOT_PATH);
		if (p == null || !p.isPossibleValue(bootPath))
			return false;
		return setParameterValue(BOOT_PATH, bootPath);
	}

	@Override
	public String getUserSelectedBootPath() {
		String value = getParameterValue(BOOT_PATH, null);
		return value == null || value.isEmpty() ? BootPathType.getStringFromEnum(BootPathType.LEGACY) : value;
	}

	@Override
	public BootPathType getUserSelectedBootPathEnum() {
		return BootPathType.getEnumFromString(getUserSelectedBootPath());
	}

	/** True once a boot path other than LEGACY is chosen. */
	public boolean isBTPConfigured() {
		return getUserSelectedBootPathEnum() != BootPathType.LEGACY;
	}

	/**
	 * Gives the memory map the regions of the chosen boot path.
	 *
	 * @return false, with the memory map's error logged, when one cannot be added
	 */
	public boolean bootPathToMMTNotification() {
		IMemoryMapService mmt = getMcu().getMemoryMapService();
		if (mmt == null)
			return false;
		String path = getUserSelectedBootPath();
		for (RefParameter p : getAllRefParameters()) {
			if (!path.equals(p.getId()))
				continue;
			String[] region = p.getDefaultValue().split(":");
			Context context = region.length == 3 ? getMcu().getContext(region[0]) : null;
			if (context == null) {
				log.error("Boot path " + path + ": invalid region " + p.getName() + " (" + p.getDefaultValue() + ")");
				return false;
			}
			if (mmt.addAppRegion(Long.decode(region[1]), Long.decode(region[2]), "B", context.getCoreName(), p.getName(),
					context) == null) {
				log.error("Boot path " + path + ": region " + p.getName() + " refused: " + mmt.getLastError());
				return false;
			}
		}
		return true;
	}
}
