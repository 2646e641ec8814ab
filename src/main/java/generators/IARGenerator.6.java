package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.xpath.XPathExpressionException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Generator that edits IAR EWARM project files in place: it parses the XML, changes nodes and
 * writes the whole document back to the same path.
 */
public class IARGenerator extends Generator {

  @Override
  public boolean setStartupFile(String projFile) throws IOException {
    Convertor.generateDebugInfoFile("IARGenerator::setStartupFile: In" + "\r\n");
    boolean ret = false;
    boolean split = false;

    InputStream inputStream = new FileInputStream(projFile);
    Reader reader = new InputStreamReader(inputStream, "UTF-8");
    InputSource is = new InputSource(reader);
    is.setEncoding("UTF-8");

    DOMParser parser = null;
    DocumentImpl doc;
    OutputStream output = null;
    Vector<String> addedStartup = new Vector();
    Node clone = null;

    try {
      parser = new DOMParser();
      try {
        // External general and parameter entities and the external DTD are turned off, so parsing
        // reads only the project file itself.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(is);
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      doc = (DocumentImpl)parser.getDocument();

      Node root = doc.getDocumentElement();

      AllNodes allelements = new AllNodes();
      // The value 1 is the DOM whatToShow mask for element nodes, so text and comment nodes are
      // never visited.
      NodeIteratorImpl nodeIter =
          (NodeIteratorImpl)doc.createNodeIterator(root, 1, allelements,
                                                   true);
      // The first group, emptied of its sub-groups, is the template for the "EWARM" group
      Node it = nodeIter.nextNode();
      while (it != null) {
        String name = it.getNodeName();

        if (name.equals("group")) {
          clone = it.cloneNode(true);
          ((Element)clone).getElementsByTagName("name").item(0).setTextContent("EWARM");

          NodeList groups = ((Element)clone).getElementsByTagName("group");
          for (; groups.getLength() > 0; groups = ((Element)clone).getElementsByTagName("group")) {
            clone.removeChild(groups.item(0));
          }

          // Only the first group in document order becomes the template.
          break;
        }
        it = nodeIter.nextNode();
      }
      // A new iterator is needed because the first one stopped part way through the tree.
      nodeIter = (NodeIteratorImpl)doc.createNodeIterator(root, 1, allelements, true);

      for (Node configuration = nodeIter.nextNode(); configuration != null;
           configuration = nodeIter.nextNode()) {
        String name = configuration.getNodeName();

        if (name.equals("configuration")) {
          // Only configurations directly under project are real build configurations; the
          // "excluded" lists added below also hold "configuration" elements, and those must be
          // skipped.
          Node project = configuration.getParentNode();

          String parentName = project.getNodeName();

          if (parentName.equals("project")) {
            NodeList configurations = ((Element)configuration).getElementsByTagName("name");
            String conf = configurations.item(0).getTextContent();

            if (!(this.settings.getStartupFiles().containsKey(this.projectName) && ((HashMap)settings
              .getStartupFiles().get(this.projectName)).containsKey(conf))) {
              continue;
            }

            if (((Vector)((HashMap)this.settings.getStartupFiles().get(this.projectName)).get(conf))
                .isEmpty()) {
              continue;
            }

            Vector<String> startups =
                (Vector<String>)((HashMap)this.settings.getStartupFiles().get(this.projectName))
                    .get(conf);

            // Only the first startup file of a configuration is used.
            String startup = startups.elementAt(0);

            // A startup file shared by several configurations gets one file entry, and the
            // exclusion list below leaves those configurations out.
            if (addedStartup.contains(startup)) {
              continue;
            }

            addedStartup.add(startup);

            Node startupFile = ((Element)clone).getElementsByTagName("file").item(0);

            if (startupFile == null) {
              startupFile = doc.createElement("file");
              Node name_node = doc.createElement("name");

              startupFile.appendChild(name_node);
            } else {
              // The first startup file reuses the template's own file node, with its old
              // "excluded" list removed. Later ones work on a copy, so file entries already in the
              // clone are kept.
              if (split) {
                startupFile = startupFile.cloneNode(true);
              }

              Node excluded = ((Element)startupFile).getElementsByTagName("excluded").item(0);

              if (excluded != null) {
                startupFile.removeChild(excluded);
              }
            }
            // An exclusion list is built only when the project has startup files for more than one
            // configuration. For example, with Debug→a.s and Release→b.s, the entry for a.s is
            // excluded in Release, and the entry for b.s in Debug.
            if (((HashMap)this.settings.getStartupFiles().get(this.projectName)).keySet().size() > 1) {
              Node exclude_option = doc.createElement("excluded");
              Iterator<String> it2 =
                  ((HashMap)this.settings.getStartupFiles().get(this.projectName)).keySet()
                      .iterator();
              while (it2.hasNext()) {
                String conf_startup = it2.next();
                if (!conf_startup.equals(conf)) {
                  Vector<String> temp =
                      (Vector<String>)((HashMap)this.settings.getStartupFiles()
                          .get(this.projectName)).get(conf_startup);
                  if (!((String)temp.elementAt(0)).equals(startup)) {
                    Node config = doc.createElement("configuration");
                    config.setTextContent(conf_startup);

                    exclude_option.appendChild(config);
                  }
                }
              }
              // An empty "excluded" element is never added.
              if (exclude_option.hasChildNodes()) {
                startupFile.appendChild(exclude_option);
              }
            }
            clone.appendChild(startupFile);
            split = true;

            // Paths are made relative to the project. With the project at p/EWARM/x.ewp,
            // p/EWARM/s.s becomes "$PROJ_DIR$" + separator + "s.s", and p/s.s becomes "$PROJ_DIR$"
            // + separator + ".." + separator + "s.s". An absolute path in any other folder is kept
            // as it is.
            if (Functions.getParent(projFile).equals(Functions.getParent(startup))) {
              startup = Functions.getFileName(startup);
            } else if (Functions.getParent(Functions.getParent(projFile))
                .equals(Functions.getParent(startup))) {
              startup = ".." + Functions.separator + Functions.getFileName(startup);
            }
            if (!Functions.isAbsolute(startup)) {
              // A relative path without ".." is cut down to its file name.
              if (!startup.contains("..")) {
                startup = Functions.getFileName(startup);
              }
              startup = "$PROJ_DIR$" + Functions.getSeparator() + startup;
            }

            ((Element)startupFile).getElementsByTagName("name").item(0).setTextContent(startup);

            NodeList grps = ((Element)project).getElementsByTagName("group");
            Node insertBeforeRef = null;

            // insertBeforeRef ends up as the last group seen when no User group matches; it is
            // only used below to tell whether the project had any group at all.
            for (int i = 0; i < grps.getLength(); i++) {
              Node group = grps.item(i);
              insertBeforeRef = group;

              name =
                  ((Element)group).getElementsByTagName("name").item(0).getTextContent();

              if (name.equals("User") || name.equals("Application/User")) {
                group.getParentNode().insertBefore(clone, insertBeforeRef);
                ret = true;
                break;
              }
            }

            // With no User group, the clone is wrapped in a new "User" group and appended to the
            // configuration. This happens only when the project has at least one group.
            if (!ret) {
              Node userGroup = doc.createElement("group");
              Node userName = doc.createElement("name");
              userName.setTextContent("User");
              userGroup.appendChild(userName);
              userGroup.appendChild(clone);
              if (insertBeforeRef != null) {
                configuration.appendChild(userGroup);
              }
            }
          }
        }
      }

      // The document is turned into a JDOM tree for output and always rewritten to projFile, even
      // when nothing was changed.
      XMLOutputter outputter = new XMLOutputter();
      output = new FileOutputStream(projFile);

      DOMBuilder builder = new DOMBuilder();

      Document jdomDoc = builder.build(doc);

      outputter.output(jdomDoc, output);
    } catch (FileNotFoundException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      try {
        if (output != null) {
          output.close();
        }
        // Closing the reader also closes inputStream.
        reader.close();
      } catch (IOException ex) {
        Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    Convertor.generateDebugInfoFile("IARGenerator::setStartupFile: Out" + "\r\n");

    return ret;
  }

  @Override
  public void setCPU(Map<String, String> dev, Map<String, String> cpuCore, String file) throws IOException {
    Convertor.generateDebugInfoFile("IARGenerator::setCPU: In" + "\r\n");
    String extension = Functions.getExtension(file);

    if (!extension.equals(".ewp")) {
      Convertor.generateDebugInfoFile("IARGenerator::setCPU: Out" + "\r\n");
      return;
    }

    // param is declared outside the loop. An entry whose device has no IAR family therefore reuses
    // the value from the previous entry, or null for the first entry.
    String param = null;

    InputStream inputStream = new FileInputStream(file);
    Reader reader = new InputStreamReader(inputStream, "UTF-8");
    InputSource is = new InputSource(reader);
    is.setEncoding("UTF-8");

    DOMParser parser = null;
    DocumentImpl doc;
    OutputStream output = null;

    try {
      parser = new DOMParser();
      try {
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(is);
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      doc = (DocumentImpl)parser.getDocument();

      Node root = doc.getDocumentElement();

      Iterator<Map.Entry<String, String>> it = dev.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> pair = it.next();

        String device = pair.getValue();

        String iar_family = Families.getIARFamily(device, this.devicedb);
        if (iar_family != null) {
          String cpu = Families.getCPUFamiy(iar_family, this.devicedb);

          // For dual-core parts, a CM7 or CM4 core entry replaces the family CPU. Any other core
          // value keeps the family CPU.
          if ((cpuCore != null) && (cpuCore.containsKey(pair.getKey()))) {
            String core = (String)cpuCore.get(pair.getKey());

            if (core.equals("CM7")) {
              cpu = "Cortex-M7";
            } else if (core.equals("CM4")) {
              cpu = "Cortex-M4";
            }
          }
          param = Functions.getIARCPU(cpu);
        }

        AllNodes allelements = new AllNodes();
        NodeIteratorImpl nodeIter =
            (NodeIteratorImpl)doc.createNodeIterator(root, 1, allelements, true);

        for (Node node = nodeIter.nextNode(); node != null; node = nodeIter.nextNode()) {
          Node parent = node.getParentNode();

          String parentName = parent.getNodeName();
          String name = node.getNodeName();

          if (name.equals("configuration")) {
            if (parentName.equals("project")) {
              // The walk expects a whitespace text node as each element's first child. The element
              // that follows it holds the name.
              Node nameNode = node.getFirstChild();

              String conf = nameNode.getNextSibling().getTextContent();

              if (conf.equals(pair.getKey())) {
                Node option = node.getFirstChild();

                option = option.getNextSibling();

                // The loop stops before the last sibling, so the last child is never inspected.
                while (option.getNextSibling() != null) {
                  String option_name = option.getNodeName();

                  if (option_name.equals("settings")) {
                    Node categoryNode = option.getFirstChild();
                    String category = categoryNode.getNextSibling().getTextContent();
                    if (category.equals("General")) {
                      Node col = categoryNode;
                      while (col.getNextSibling() != null) {
                        String col_name = col.getNextSibling().getNodeName();
                        if (col_name.equals("data")) {
                          Node data = col.getNextSibling().getFirstChild();
                          while (data.getNextSibling() != null) {
                            String data_name = data.getNextSibling().getNodeName();
                            if (data_name.equals("option")) {
                              Node data_value_option = data.getNextSibling().getFirstChild();

                              String data_value = data_value_option.getNextSibling().getTextContent();
                              // The FPU and BE core options both get the same CPU value in their
                              // "state" element.
                              switch (data_value) {
                                case "GFPUCoreSlave":
                                  Node core = data_value_option;
                                  while (core.getNextSibling() != null) {
                                    String core_name = core.getNextSibling().getNodeName();
                                    if (core_name.equals("state")) {
                                      core.getNextSibling().setTextContent(param);
                                      break;
                                    }
                                    core = core.getNextSibling();
                                  }
                                  break;

                                case "GBECoreSlave":
                                  Node core_BE = data_value_option;
                                  while (core_BE.getNextSibling() != null) {
                                    String core_BE_name = core_BE.getNextSibling().getNodeName();
                                    if (core_BE_name.equals("state")) {
                                      core_BE.getNextSibling().setTextContent(param);
                                      break;
                                    }
                                    core_BE = core_BE.getNextSibling();
                                  }
                                  break;
                              }
                            }
                            data = data.getNextSibling();
                          }
                        }
                        col = col.getNextSibling();
                      }
                      // Only the first "General" settings block of the configuration is changed.
                      break;
                    }
                  }
                  option = option.getNextSibling();
                }
              }
            }
          }

        }

      }

      XMLOutputter outputter = new XMLOutputter();
      output = new FileOutputStream(file);

      DOMBuilder builder = new DOMBuilder();

      Document jdomDoc = builder.build(doc);

      outputter.output(jdomDoc, output);
    } catch (FileNotFoundException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } catch (XPathExpressionException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      try {
        if (output != null) {
          output.close();
        }
        reader.close();
      } catch (IOException ex) {
        Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    Convertor.generateDebugInfoFile("IARGenerator::setCPU: Out" + "\r\n");
  }

  @Override
  public void setProjectName(String project, String projFile) {
    // projFile is not used here. The project name is the key for the startup-file settings read in
    // setStartupFile.
    this.projectName = project;
  }

  @Override
  public void cleanGroupTargets(String projFile) {
  }
}
