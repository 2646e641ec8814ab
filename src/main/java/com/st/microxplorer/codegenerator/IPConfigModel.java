package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.List;

/** The generated initialisations of an IP, one ConfigModel per instance. */
public class IPConfigModel {

	private final List<ConfigModel> configModelList = new ArrayList<>();

	public List<ConfigModel> getConfigModelList() {
		return configModelList;
	}
}
