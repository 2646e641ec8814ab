package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.devicetreegenerator.db.ConfigElmtType;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mcu.DdrService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Generation process writing the DDR configuration the boot loaders include
 * ({@code <soc DT RPN>-ddr-mx.dtsi}): the base address and size of the DDR, and each parameter of
 * the DDR IP as a {@code DDR_<NAME>} define. It writes nothing when the DDR IP is not in use.
 */
public class GenProcessDdrConfigGen extends GenerationProcess {

	private String socDtRPN = "";

	public GenProcessDdrConfigGen(String pProcessName, ConfigElmtType.ConfigElmtDefinition... pConfigElmtsDefinitionsTab)
			throws DTException {
		super(GenProcessTypeDTEnum.DDRCONFIGGEN, pProcessName, pConfigElmtsDefinitionsTab);
	}

	/** Must be called before generate(). */
	public void initialize(String pSocDtRPN) {
		this.socDtRPN = pSocDtRPN;
	}

	@Override
	protected Path getDefaultOutputFile() {
		return Paths.get((this.socDtRPN + "-ddr-mx.dtsi").toLowerCase());
	}

	@Override
	protected void process() throws DTException {
		Mcu mcu = MxSystem.getMxMcu();
		IP ddr = mcu == null ? null : mcu.getIP("DDR");
		if (ddr == null || !ddr.isUsed())
			return;
		DdrService ddrService = new DdrService();
		StringBuilder out = new StringBuilder();
		out.append("/*\n * DDR configuration of ").append(this.socDtRPN).append(" (generated)\n */\n\n");
		out.append("#define DDR_MEM_BASE ").append(ddrService.getDdrBaseAddress()).append('\n');
		out.append("#define DDR_MEM_SIZE ").append(ddrService.getDdrSize()).append('\n');
		for (RefParameter p : ddr.getAllRequiredRefParametersVariable()) {
			if (p.getName().equals("BaseAddress") || p.getName().equals("Size"))
				continue;
			String value = ddr.getParameterValue(p, p.getId());
			if (value != null)
				out.append("#define DDR_").append(p.getName().toUpperCase()).append(' ').append(value).append('\n');
		}
		Path file = getPrimaryOutputFileAbsPath();
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, out);
		} catch (IOException e) {
			throw new DTException("Cannot write " + file + " - process= " + this.name);
		}
	}
}
