package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Vector;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import project.IFile;
import project.IGroup;

/**
 * Builds and updates the group and file entries of a project XML document from IGroup and IFile
 * trees.
 */
public class IARGenerator extends Generator {

	/**
	 * Builds the node for group, its files and its subgroups, or in update mode refreshes the node
	 * already in xmlDocument. Returns a new node for the caller to append, or null when the group
	 * is empty or already present.
	 */
	private Node generateGroupNode(
		IGroup group,
		org.w3c.dom.Document xmlDocument,
		Node groupNodeClone,
		Node fileNodeClone
	) throws XPathExpressionException {

		boolean emptySubGroup = false;
		// Nothing to generate when there are neither files nor subgroups.
		if (group.getSubGroups() == null 
		  & group.getFiles() == null) {
			return null;
		}

		String groupName = group.getName();
		String groupID = group.getGroupID();
		boolean groupExist = false;
		Node newGroupNode = groupNodeClone.cloneNode(true);
		newGroupNode = xmlDocument.importNode(newGroupNode, true);
		String path2group = "project";
		if (!groupID.equals(groupName)) {
			// Example: ID "a/b/c" and name "c" give ["a","b"], because split drops the trailing
			// empty string. The path becomes
			// project/group[name='a']/group[name='b']/group[name='c'].
			String[] ss = groupID.replaceAll(groupName + "$", "").split("/");
			for(String grName : ss) {
				path2group += "/group[name='" + grName + "']";
			}
		}
		path2group += "/group[name='" + groupName + "']";
		if (update & !multiContextProject_firstGeneration) {
			newGroupNode = (Node) ((NodeList) xPath.compile(
				path2group
			).evaluate(
				xmlDocument,
				XPathConstants.NODESET
			)).item(0);
			if (newGroupNode == null) {
				newGroupNode = groupNodeClone.cloneNode(true);
				newGroupNode = xmlDocument.importNode(newGroupNode, true);
			} else {
				groupExist = true;
			}
		}
		((Element) newGroupNode).getElementsByTagName("name").item(0).setTextContent(groupName);
		if (group.getExcludedConfigs() != null) {
			Node configNode = ((Element) newGroupNode).getElementsByTagName("configuration").item(0);
			// An existing group may lack the excluded/configuration pair that the template
			// supplies, so it is created here to serve as the clone source.
			if (update & !multiContextProject_firstGeneration & configNode == null) {
				Node excludedNode = ((Element) newGroupNode).getElementsByTagName("excluded").item(0);
				if (excludedNode == null) {
					excludedNode = xmlDocument.createElement("excluded");
					newGroupNode.appendChild(excludedNode);
				}
				configNode = xmlDocument.createElement("configuration");
				excludedNode.appendChild(configNode);
			}
			for (String excludedCfg : group.getExcludedConfigs()) {
				Node newConfigNode = configNode.cloneNode(true);
				if (update & !multiContextProject_firstGeneration) {
					// The predicate selects the excluded element that already lists this
					// configuration; null means it still has to be added.
					String path2config = path2group + "/excluded[configuration='" + excludedCfg + "']";
					newConfigNode = (Node) ((NodeList) xPath.compile(
						path2config
					).evaluate(
						xmlDocument,
						XPathConstants.NODESET
					)).item(0);
					if (newConfigNode == null) {
						newConfigNode = configNode.cloneNode(true);
						newConfigNode.setTextContent(excludedCfg);
						configNode.getParentNode().appendChild(newConfigNode);
					}
				} else {
					newConfigNode.setTextContent(excludedCfg);
					configNode.getParentNode().appendChild(newConfigNode);
				}
			}
			if (update & !multiContextProject_firstGeneration) {
				String path2config = path2group + "/excluded/configuration";
				NodeList exitingConfigNodes = (NodeList) xPath.compile(
					path2config
				).evaluate(
					xmlDocument,
					XPathConstants.NODESET
				);
				for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
					Node existingConfigNode = exitingConfigNodes.item(i);
					// Removes exclusions for configurations the project defines but this group no
					// longer excludes. Names outside the project's configurations are left
					// untouched.
					if (
						((Vector) settings.getConfigs().get(projectName)).contains(existingConfigNode.getTextContent()) &
						(group.getExcludedConfigs() == null ||
						 !group.getExcludedConfigs().contains(existingConfigNode.getTextContent()))
					) {
						existingConfigNode.getParentNode().removeChild(existingConfigNode);
					}
				}
			}
		} else {
			if (update & !multiContextProject_firstGeneration) {
				String path2config = path2group + "/excluded/configuration";
				NodeList exitingConfigNodes = (NodeList) xPath.compile(
					path2config
				).evaluate(
					xmlDocument,
					XPathConstants.NODESET
				);
				if (exitingConfigNodes.getLength() > 0) {
					for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
						Node existingConfigNode = exitingConfigNodes.item(i);
						String existingConfigName = existingConfigNode.getTextContent();
						if (
							((Vector) settings.getConfigs().get(projectName)).contains(existingConfigName) &
							(group.getExcludedConfigs() == null ||
							 !group.getExcludedConfigs().contains(existingConfigName))
						) {
							existingConfigNode.getParentNode().removeChild(existingConfigNode);
						}
					}
				}
			}
		}
		if (group.getFiles() != null) {
			for (IFile grpFile : group.getFiles()) {
				Node newFileNode = fileNodeClone.cloneNode(true);
				newFileNode = xmlDocument.importNode(newFileNode, true);
				String filePath = grpFile.getPath();
				filePath = Functions.changeFileStructure(filePath, '\\', Functions.separator.charAt(0));
				filePath = Functions.changeFileStructure(filePath, '/', Functions.separator.charAt(0));
				if (!Functions.isAbsolute(filePath)) {
					filePath = "$PROJ_DIR$" + Functions.getSeparator() + filePath;
				}
				String filePath2 = Functions.changeFileStructure(
					filePath,
					Functions.separator.charAt(0),
					'\\'
				);
				// Matches an existing file whether its name was stored with the platform separator
				// or with backslashes.
				String path2file = path2group + "/file[name='" + filePath + "' or name='" + filePath2 + "']";
				if (update & !multiContextProject_firstGeneration) {
					newFileNode = (Node) ((NodeList) xPath.compile(
						path2file
					).evaluate(
						xmlDocument,
						XPathConstants.NODESET
					)).item(0);
					if (newFileNode == null) {
						newFileNode = fileNodeClone.cloneNode(true);
						newFileNode = xmlDocument.importNode(newFileNode, true);
					} else {
						// Keeps the name exactly as stored, so an existing entry written in the
						// other separator style is not rewritten.
						filePath = ((Element) newFileNode
						).getElementsByTagName("name"
						).item(0
						).getTextContent();
					}
				}
				((Element) newFileNode).getElementsByTagName("name").item(0).setTextContent(filePath);
				if (grpFile.getExcludedConfigs() != null) {
					Node configNode_f = ((Element) newFileNode).getElementsByTagName("configuration").item(0);
					// Same as for groups: an existing file may lack the excluded/configuration
					// pair used as the clone source.
					if (update & !multiContextProject_firstGeneration & configNode_f == null) {
						Node excludedNode_f = ((Element) newFileNode).getElementsByTagName("excluded").item(0);
						if (excludedNode_f == null) {
							excludedNode_f = xmlDocument.createElement("excluded");
							newFileNode.appendChild(excludedNode_f);
						}
						configNode_f = xmlDocument.createElement("configuration");
						excludedNode_f.appendChild(configNode_f);
					}
					for (String excludedCfg_f : grpFile.getExcludedConfigs()) {
						Node newConfigNode_f = configNode_f.cloneNode(true);
						if (update & !multiContextProject_firstGeneration) {
							String path2config_f = path2file + "/excluded[configuration='" + excludedCfg_f + "']";
							newConfigNode_f = (Node) ((NodeList) xPath.compile(
								path2config_f
							).evaluate(
								xmlDocument,
								XPathConstants.NODESET
							)).item(0);
							if (newConfigNode_f == null) {
								newConfigNode_f = configNode_f.cloneNode(true);
								newConfigNode_f.setTextContent(excludedCfg_f);
								configNode_f.getParentNode().appendChild(newConfigNode_f);
							}
						} else {
							newConfigNode_f.setTextContent(excludedCfg_f);
							configNode_f.getParentNode().appendChild(newConfigNode_f);
						}
					}
					if (update & !multiContextProject_firstGeneration) {
						String path2config = path2file + "/excluded/configuration";
						NodeList exitingConfigNodes = (NodeList) xPath.compile(
							path2config
						).evaluate(
							xmlDocument,
							XPathConstants.NODESET
						);
						for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
							Node existingConfigNode = exitingConfigNodes.item(i);
							// Same rule as for groups: only exclusions of known project
							// configurations that this file no longer excludes are removed.
							if (
								((Vector) settings.getConfigs().get(projectName)).contains(existingConfigNode.getTextContent()) &
								(grpFile.getExcludedConfigs() == null ||
								!grpFile.getExcludedConfigs().contains(existingConfigNode.getTextContent()))
							) {
								existingConfigNode.getParentNode().removeChild(existingConfigNode);
							}
						}
					}
				} else {
					if (update & !multiContextProject_firstGeneration) {
						String path2config = path2file + "/excluded/configuration";
						NodeList exitingConfigNodes = (NodeList) xPath.compile(
							path2config
						).evaluate(
							xmlDocument,
							XPathConstants.NODESET
						);
						if (exitingConfigNodes.getLength() > 0) {
							for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
								Node existingConfigNode = exitingConfigNodes.item(i);
								if (
									((Vector) settings.getConfigs().get(projectName)).contains(existingConfigNode.getTextContent()) &
									(grpFile.getExcludedConfigs() == null ||
									!grpFile.getExcludedConfigs().contains(existingConfigNode.getTextContent()))
								) {
									existingConfigNode.getParentNode().removeChild(existingConfigNode);
								}
							}
						}
					}
				}
				// A file node found in the document is moved to the end of the group rather than
				// duplicated.
				newGroupNode.appendChild(newFileNode);
			}
		} else {
			// A group without files is dropped unless some subgroup yields a new node. A subgroup
			// that already existed returns null and does not count.
			emptySubGroup = true;
		}
		if (group.getSubGroups() != null) {
			for (IGroup subGrp : group.getSubGroups()) {
				Node subGrpNode = generateGroupNode(subGrp, xmlDocument, groupNodeClone, fileNodeClone);
				if ((subGrpNode != null) & (newGroupNode != null)) {
					emptySubGroup = false;
					newGroupNode.appendChild(subGrpNode);
				}
			}
		}
		if (emptySubGroup) {
			return null;
		}
		// Clears leftover empty template children, such as an unused configuration or excluded
		// element, before the node is returned.
		removeEmptyNodes(newGroupNode);
		// An existing group was updated in place and is already in the document; returning null
		// keeps the caller from appending it a second time.
		if (groupExist) {
			return null;
		}
		return newGroupNode;
	}

	private void removeEmptyNodes(
		Node node
	) {


		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i ++) {
			Node curentChild = nodeList.item(i);
			// Drops whitespace text nodes and any element with no text anywhere in its subtree,
			// such as a template configuration that was never filled in.
			if (curentChild.getTextContent().trim().equals("")) {
				curentChild.getParentNode().removeChild(curentChild);
				// getChildNodes is live, so a removal shifts the next child to index i; stepping
				// back keeps it from being skipped.
				i --;
			}
			removeEmptyNodes(curentChild);
		}
	}

	/**
	 * Tells whether the project file at ewarmPath contains a group whose backslash-joined path
	 * equals group. Parse errors are printed, not thrown.
	 */
	private boolean findEwarmGroup (String group,String ewarmPath) throws IOException {
		Convertor.generateDebugInfoFile("IARGenerator::findEwarmGroup: In\r\n");
		DOMParser  parser = new DOMParser();
		InputStream inputStream = new FileInputStream(ewarmPath);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		try {
			// external entities and DTDs are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(is);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}

		DocumentImpl document = (DocumentImpl) parser.getDocument();
		Node root = document.getLastChild();

		AllNodes allelements = new AllNodes();
		NodeIteratorImpl iterator =
			(NodeIteratorImpl) document.createNodeIterator(
			root,
			NodeFilter.SHOW_ELEMENT,
			allelements,
			true);

		for (Node current = iterator.nextNode(); current != null; current = iterator.nextNode()) {
			String grpnode = current.getNodeName();

			if(grpnode.equals("group"))
			{
			// Assumes pretty-printed layout: the first child is whitespace and the second is the
			// group's name element.
			String grpname = current.getFirstChild().getNextSibling().getTextContent();
			String parent = "";
			Node node_parent = current.getParentNode();
			String curr_par = "";
			Node grp_parent = node_parent;
			// Walks outward from the nearest ancestor, prepending each group name, so the result
			// runs outermost first. Example: c inside b inside a gives "a\b\c".
			for (;grp_parent!=null;grp_parent=grp_parent.getParentNode())
			{
				String name1 = grp_parent.getNodeName();

				if (name1.equals("group"))
				{
					curr_par = grp_parent.getFirstChild().getNextSibling().getTextContent();
					if(!curr_par.equals("") && !parent.equals(""))
					{
						parent = curr_par + "\\" + parent;
					}
					if(!curr_par.equals("") && parent.equals(""))
					{
						parent = curr_par;
					}
				}
			}
			if(!parent.equals(""))
			{
				grpname = parent + "\\" + grpname;
			}
			if(grpname.equals(group))
			{
				Convertor.generateDebugInfoFile("IARGenerator::findEwarmGroup: Out\r\n");
				return true;
			}
		}
		}
		Convertor.generateDebugInfoFile("IARGenerator::findEwarmGroup: Out\r\n");
		return false;
	}

	/**
	 * For each entry of m whose key has an underscore and resolves to group grp, writes its
	 * excluded configurations into clone1. When the entry carries settings, it also appends a
	 * configuration cloned from node_config with the ICCARM CCIncludePath2 states set from
	 * elementAt(1).
	 */
	private void setSubGroupProperties(DocumentImpl doc1, Node clone1, Node node_config, Map <String,Vector <Vector<String>>> m, Vector<String> configs, String grp) throws  IOException {
		Convertor.generateDebugInfoFile("IARGenerator::setSubGroupProperties: In\r\n");

		int k = 0;
		for (Map.Entry<String, Vector<Vector<String>>> entry : m.entrySet())
		{
			boolean conf = false;

			Node child = clone1.getFirstChild();
			if(Functions.hasUnderScore(entry.getKey()))
			{
				String gr = Functions.getGroupName(entry.getKey(),configs);
				if (gr.equals(grp))
				{

					if (entry.getValue().elementAt(0).elementAt(0).equals("excluded"))
					{
						for (;child!=null;child=child.getNextSibling())
						{
							String name = child.getNodeName();
							if(name.equals("excluded"))
							{
								Node tmp_x =child.getFirstChild().getNextSibling().cloneNode(true);
								String ss = Functions.getConfig(entry.getKey(),configs);
								String config = ss;
								tmp_x.setTextContent(config);
								String nodeName = child.getFirstChild().getNextSibling().getNodeName();

								// The existing configuration child of excluded is reused for the
								// first match of this entry; later matches are appended as copies.
								if(nodeName.equals("configuration") && !conf) {
									child.getFirstChild().getNextSibling().setTextContent(config);
									conf = true;
								}
								else
								{
									child.appendChild(tmp_x);
								}
							}
						}
					}

					// for the settings
					if(entry.getValue().size()>1)
					{
						// More than one vector means elementAt(1) exists and holds the include
						// paths to write.
						Node n = node_config.cloneNode(true);
						String s = Functions.getConfig(entry.getKey(),configs);
						String nodeName = n.getNodeName();
						if(nodeName.equals("configuration"))
						{
							String ch = s;
							n.getFirstChild().getNextSibling().setTextContent(ch);
							for (Node tmp = n.getFirstChild();tmp!=null;tmp=tmp.getNextSibling())
							{
								String name = tmp.getNodeName();

								if(name.equals("settings"))
								{
									Node tmp_s = tmp.getFirstChild();
									String sett = tmp_s.getNextSibling().getTextContent();
									if(sett.equals("ICCARM"))
									{
										for (;tmp_s!=null;tmp_s=tmp_s.getNextSibling())
										{

											String ex = tmp_s.getNodeName();
											if(ex.equals("data"))
											{
												for (Node tmp_d=tmp_s.getFirstChild(); tmp_d!=null;tmp_d=tmp_d.getNextSibling())
												{
													String sr = tmp_d.getNextSibling().getNodeName();

													if (sr.equals("option"))
													{

														Node tmp_o=tmp_d.getNextSibling().getFirstChild();
														String val = tmp_o.getNextSibling().getTextContent();

														if (val.equals("CCIncludePath2"))
														{

															NodeList L = tmp_d.getNextSibling().getChildNodes();
															int j = L.getLength();
															// Assumes each element child is preceded by a
															// whitespace text node and the list ends in one, so
															// len counts elements; one is the name, so len-1 are
															// states. Example: name plus two states gives 7
															// children and len 3; four include paths then add
															// 4-3+1 = 2 state elements.
															int len = j/2;
															if (len-1<entry.getValue().elementAt(1).size())
															{
																for (int i=0;i<entry.getValue().elementAt(1).size()-len+1;i++)
																{
																	// New state elements are appended without whitespace
																	// text nodes between them.
																	Node aNode = doc1.createElement("state");
																	tmp_d.getNextSibling().appendChild(aNode);
																}
															}

															for (;tmp_o!=null  && k<entry.getValue().elementAt(1).size();tmp_o=tmp_o.getNextSibling()) {
																val = tmp_o.getNodeName();

																if (val.equals("state"))
																{
																	String s1 = entry.getValue().elementAt(1).elementAt(k);
																	val = s1;
																	tmp_o.setTextContent(val);
																	k++;
																}

															}

															// Only the first CCIncludePath2 option is filled.
															break;

														}
													}
												}
											}
										}
										// Stops after the first ICCARM settings block.
										break;
									}
								}
							}
						}
						clone1.appendChild(n);
					}

				}
			}
		}

		Convertor.generateDebugInfoFile("IARGenerator::setSubGroupProperties: Out\r\n");
	}

}
