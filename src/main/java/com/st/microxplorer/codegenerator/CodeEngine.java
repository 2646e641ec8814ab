package com.st.microxplorer.codegenerator;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.SimpleScalar;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

/**
 * Writes a file from a FreeMarker template and a data model. The template's folder is the root of
 * the templates it includes; the variables are set as globals of the template's environment.
 */
public class CodeEngine {

	private final Map<String, Object> root;
	private final String template;
	private final String outFile;
	private final List<Variable> variables;

	/**
	 * @param root      the data model
	 * @param template  path of the template file
	 * @param outFile   path of the file to write (its folders are created)
	 * @param variables global variables of the template
	 */
	public CodeEngine(Map<String, Object> root, String template, String outFile, List<Variable> variables) {
		this.root = root;
		this.template = template;
		this.outFile = outFile;
		this.variables = variables;
	}

	/** Renders the template to the output file. */
	public void genCode() throws Exception {
		File templateFile = new File(template);
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
		cfg.setDirectoryForTemplateLoading(templateFile.getAbsoluteFile().getParentFile());
		cfg.setDefaultEncoding("UTF-8");
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		cfg.setLogTemplateExceptions(false);
		Template tpl = cfg.getTemplate(templateFile.getName());

		Path out = Paths.get(outFile);
		if (out.getParent() != null)
			Files.createDirectories(out.getParent());
		try (Writer writer = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
			Environment env = tpl.createProcessingEnvironment(root, writer);
			if (variables != null)
				for (Variable v : variables)
					env.setGlobalVariable(v.getName(), new SimpleScalar(v.getValue()));
			env.process();
		}
	}
}
