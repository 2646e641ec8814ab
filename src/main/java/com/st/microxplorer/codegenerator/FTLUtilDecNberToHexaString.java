/*
 * Converts one decimal argument, given as a template number or as text, into lower-case
 * hexadecimal text prefixed with 0x, and raises a template error for any other input.
 */
package com.st.microxplorer.codegenerator;

import java.math.BigInteger;
import java.util.List;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateScalarModel;

/**
 * Template method turning a decimal number (a number or its text) into its hexadecimal text:
 * {@code FTLUtilDecNberToHexaString(3221225472)} gives "0xc0000000".
 */
public class FTLUtilDecNberToHexaString implements TemplateMethodModelEx {

	@Override
	public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
		if (arguments.size() != 1)
			throw new TemplateModelException("FTLUtilDecNberToHexaString takes one argument");
		Object arg = arguments.get(0);
		String text;
		// Both cases reduce the argument to decimal text so that one BigInteger parse handles
		// them; text is trimmed first, so " 255 " gives "0xff".
		if (arg instanceof TemplateNumberModel n)
			text = n.getAsNumber().toString();
		else if (arg instanceof TemplateScalarModel s)
			text = s.getAsString().trim();
		else
			throw new TemplateModelException("FTLUtilDecNberToHexaString: not a number: " + arg);
		// A number with a fraction, such as 1.5, fails this parse and is reported as a template
		// error.
		try {
			return "0x" + new BigInteger(text).toString(16);
		} catch (NumberFormatException e) {
			throw new TemplateModelException("FTLUtilDecNberToHexaString: not a decimal number: " + text);
		}
	}
}
