/*
 * Keeps one process-wide tree of commands, one node per word and matched without regard to case,
 * and sends each text line to the listener on the node it reaches. The static addCommand and
 * addProjectCommand create the shared manager when first needed and split a space-separated
 * command into nodes through addUnique. The static runCommand handles an optional "> file" log
 * redirect, joins quoted words and then walks the tree. When no word matches, the whole line is
 * evaluated by reflection as a dotted class, field and method chain and the value is printed. run
 * starts a daemon thread that reads lines from the console or standard input, and the "script"
 * command, served by this class's own onCommandEntered, feeds a file's lines through the same
 * runCommand.
 */
package com.st.components.util;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * A command line manager that can process command line. 
 * 
 * 
 *  <p> This class provides a simple way to add command to a command line interface (CLI)
 *  
 *  <p> You just need to call the {@link #addCommand(String, String, int, CommandLineListener)} method to add command.
 *  <p> You can then process it in the {@link CommandLineListener#onCommandEntered(String[])} callback.
 *  
 *  <p> This class also support basic java reflection to read data from the application itself
 *  
 */

public class CommandLineManager implements CommandLineListener{


	static final Logger log = LogManager.getLogger(CommandLineManager.class.getName());

	/**
	 * Shared manager behind every static method; it stays null until the first addCommand, and the
	 * static runCommand treats null as "no commands defined".
	 */
	private static CommandLineManager clm = null;

	/**
	 * Top-level nodes; each node keeps the nodes for the following words in its subCommands.
	 */
	private List<CommandLine> commandList;
	/**
	 * Current line without its redirect part; callMethod evaluates it when no command matches, and
	 * does nothing while it is null.
	 */
	private String curCommand;

	/**
	 * Create a command line Manager
	 */
	public CommandLineManager(){
		commandList = new ArrayList<CommandLine>();
		curCommand = null;
	}

	/**
	 * Walks the path one word at a time, reusing the first node whose command equals the word
	 * ignoring case, else appending one: inner nodes get no help, no listener and 0 arguments, and
	 * only the last word gets help, nbargs and listener. If the last node already existed, only
	 * its listener is replaced, and its help, nbargs and projectOnly stay as first registered.
	 * Example: "Load mcu" then "Load project" give one Load node with children mcu and project.
	 */
	private void addUnique(List<CommandLine> cur,String command[], String help,int nbargs, CommandLineListener listener, boolean projectOnly) {
		CommandLine curcmd = null;
		// i ends equal to cur.size() only when no node matched, which both tests below rely on.
		int i=0;
		for (;i<cur.size();i++) {
			curcmd=cur.get(i);
			if (curcmd.command.equalsIgnoreCase(command[0]))
				break;
		}
		if (i==cur.size()) {
			if (command.length>1)
				curcmd = new CommandLine(command[0],null,0,null, projectOnly);
			else
				curcmd=new CommandLine(command[0],help,nbargs,listener, projectOnly);
			cur.add(curcmd);
		}
		if (command.length>1)
			addUnique(curcmd.subCommands,Arrays.copyOfRange(command, 1, command.length),help,nbargs,listener, projectOnly);
		else
			if (i!=cur.size())
				curcmd.setListener(listener);
	}

	/**
	 * Add a project-only command , with help and arguments number
	 * @param command The command to add
	 * @param help The help corresponding to this command
	 * @param nbargs the number of arguments
	 * @param listener The listener that will be called
	 */
	public static void addProjectCommand(String command, String help, int nbargs, CommandLineListener listener) {
		addCommand(command, help, nbargs, listener, true);
	}

	/**
	 * Add a command , with help and arguments number
	 * @param command The command to add
	 * @param help The help corresponding to this command
	 * @param nbargs the number of arguments
	 * @param listener The listener that will be called
	 */
	public static void addCommand(String command, String help, int nbargs, CommandLineListener listener) {
		addCommand(command, help, nbargs, listener, false);
	}

	private static void addCommand(String command, String help, int nbargs, CommandLineListener listener, boolean projectOnly) {
		if (clm==null)
			clm=new CommandLineManager();
		// Runs of whitespace separate the words, so "Set   mode" registers the path Set, mode.
		String commands[]=command.split("\\s+");

		clm.addUnique(clm.commandList, commands, help, nbargs, listener, projectOnly);
	}

	/**
	 * run calls this each time, and repeated calls find the existing nodes and only replace their
	 * listeners.
	 */
	public static void addDefault() {
		addCommand("Help","help: Print Help",0,new  CommandLineListener() {
			@Override
			public boolean onCommandEntered(String[] args) {
				System.out.println("This is the help");
				// Lists only the top-level commands.
				clm.printUsage("",clm.commandList);
				return true;
			}
		});

		addCommand("Exit","exit: Exit process",0,new  CommandLineListener() {
			@Override
			public boolean onCommandEntered(String[] args) {
				// "Exit wait" polls all windows once a second on a new thread and exits only once
				// none is showing, so this call returns true at once; plain Exit ends the process
				// here.
				if (args!=null && args[0].equalsIgnoreCase("wait")) 
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean showing;
							do {
								showing=false;
								for ( Window w : JDialog.getWindows()) {
									if (w.isShowing())
										showing = true;
								}
								try {
									Thread.sleep(1000);
								} catch (Exception e) {}
							} while (showing);
							System.out.println("Bye bye");
							System.exit(0);
						}
					}).start();
				else {
					System.out.println("Bye bye");
					System.exit(0);
				}
				return true;
			}
		});
		// A fresh manager serves as the listener, so onCommandEntered(listener, args) runs the
		// script directly on the calling thread, and each line still goes through the static
		// runCommand and the shared tree.
		addCommand("script", "script < file>: execute all command in file", 1, new CommandLineManager());
	}

	/**
	 * With a list, prints each entry after the usage prefix, followed by its help indented; with
	 * null, prints the prefix alone, which runCommand uses for a wrong argument count.
	 */
	private void printUsage(String usage, List<CommandLine>curCmdList) {
		System.out.println("Usage:");
		if (curCmdList!=null)
			for (int i=0;i<curCmdList.size();i++) {
				CommandLine cur=curCmdList.get(i);
				System.out.println(usage + " " + cur.command);
				if (cur.help!=null && !cur.help.isEmpty())
					System.out.println("  " +cur.help);
			}
		else
			System.out.println(usage);
	}
	/**
	 * Field rather than local, so the Runnable given to invokeAndWait can hand back its result.
	 */
	private boolean retcode;
	/**
	 * When a particular GUI main class can be loaded, listeners other than a manager run on the
	 * Swing event thread: directly if already on it, judged by the thread name, else through
	 * invokeAndWait, which blocks until they finish. Without that class they run on the caller's
	 * thread. Any exception is printed and the result stays false.
	 */
	private boolean onCommandEntered(final CommandLineListener listener, final String []args) {
		retcode=false;
		try {
			if (listener instanceof CommandLineManager)
				retcode= listener.onCommandEntered(args);
			else
				try {
					Class.forName("com.st.microxplorer.maingui.STM32CubeMX");
					if (Thread.currentThread().getName().startsWith("AWT-EventQueue"))
						retcode=listener.onCommandEntered(args);
					else
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								retcode = listener.onCommandEntered(args);
							}
						});
				}catch (ClassNotFoundException e) { // In case of STM32CubeMX not accessible
					retcode= listener.onCommandEntered(args);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retcode;
	}

	/**
	 * A node with a listener runs it only when at least nbargs words follow, passing them, or null
	 * when there are none. A node without a listener descends with the remaining words, or lists
	 * its children when no word remains. Example: for "load mcu X", Load has no listener, so the
	 * walk recurses with [mcu, X] and prefix "Load ", and mcu with nbargs 1 receives ["X"]; "load
	 * mcu" prints the prefix plus mcu's help and returns false.
	 */
	private boolean runCommand(String usage,List<CommandLine> curCmdList,String commands[]) {
		boolean ret=false;
		for (int i=0;i<curCmdList.size();i++) {
			CommandLine cur=curCmdList.get(i);
			if (cur.command.equalsIgnoreCase(commands[0])) {
				CommandLineListener listener = cur.getListener();
				if (listener!=null) {
					if (commands.length-1>=cur.nbargs) {
						if (commands.length==1)
							ret = onCommandEntered(listener, null);
						else
							ret=onCommandEntered(listener,Arrays.copyOfRange(commands, 1, commands.length));
					} else
						printUsage(usage+cur.help,null);
					return ret;
				} else {
					if (commands.length>1)
						return runCommand(usage+cur.command+" ", cur.subCommands,Arrays.copyOfRange(commands, 1, commands.length));
					printUsage(usage+cur.command,cur.subCommands);
					return false;
				}				
			}			
		}
		// Reached when no node at this level matches; the reflection fallback uses the whole
		// current line, not the remaining words.
		if (callMethod(curCommand))
			return true;
		printUsage(usage,curCmdList);
		return false;
	}

	/**
	 * The first segment is a class name, loaded as given or else under a fixed package prefix;
	 * when neither loads, the result is false. Each later segment is either a public field or a
	 * call with parentheses, looked up on the current class and applied to the current receiver,
	 * which starts as null, so the first member must be static. On success it prints
	 * "expression=value" and returns true; a reflection failure prints its stack trace and returns
	 * false.
	 */
	private boolean callMethod(String str) {
		boolean ret=false;
		if (curCommand==null)
			return false;
		ClassLoader loader = getClass().getClassLoader();
		String []elems = str.split("\\.");
		Class toCall = null;
		try {
			toCall = loader.loadClass(elems[0]);
		} catch (Exception e) {
			try {
				toCall = loader.loadClass("com.st.microxplorer.mcu." + elems[0]);
			} catch (Exception ee) {}
		}
		try {
			if (toCall!=null) {
				AccessibleObject obj=null;
				Object param=null;
				for (int i=1;i<elems.length;i++) {
					if (elems[i].matches(".*\\(.*\\)")) {
						// Before a call after a field, the field's value becomes the receiver and
						// its runtime class the class to search.
						if (obj instanceof Field) {
							param=((Field) obj).get(param);
							toCall=param.getClass();
						}
						Object o=null;
						String arg=elems[i].replaceFirst(".*\\((.*)\\).*", "$1").trim();
						if (!arg.isEmpty()) {
							String[] args=arg.split(",");
							Class classes[]= new Class[args.length];
							Object arguments[]=new Object[args.length];
							for (int j=0;j<args.length;j++) {
								try {
									// Each argument is tried with Integer.decode, so "0x10" passes
									// 16 as int; otherwise it becomes a String with one leading
									// and one trailing quote removed, so only methods taking int
									// or String parameters match.
									Integer var=Integer.decode(args[j].trim());
									arguments[j]=var.intValue();
									classes[j]=int.class;
								}catch (Exception e) {
									arguments[j]=args[j].trim().replaceFirst("^\"", "").replaceFirst("\"$", "");
									classes[j]=Class.forName("java.lang.String");
								}
							}
							// getMethod needs the exact parameter types built above and finds only
							// public methods.
							obj=toCall.getMethod(elems[i].replaceFirst("\\(.*\\)", ""),classes);
							o=((Method)obj).invoke(param, arguments);
						} else {
							obj=toCall.getMethod(elems[i].replaceFirst("\\(.*\\)", ""));
							o=((Method)obj).invoke(param);
						}
						// A null result from the last segment is the value shown; elsewhere it
						// leaves the previous receiver and class in place for the next segment.
						if (i==elems.length-1)
							param=o;
						if (o!=null) {
							param=o;
							toCall=o.getClass();
						}
					} else {
						if (obj instanceof Field) {
							param=((Field) obj).get(param);
							toCall=param.getClass();
						}
						obj=toCall.getField(elems[i]);
					}
				}
				// A final field segment is read on the current receiver; otherwise the last call's
				// result is printed.
				if (obj instanceof Field)
					System.out.println(str + "=" +((Field) obj).get(param));
				else
					System.out.println(str + "=" + param);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Top-level project-only nodes are gathered first and removed after the loop, since removing
	 * during the for-each would break the iteration; each kept node gets clearProjectCommands.
	 */
	private void clearProjectCommandsInternally() {
		List<CommandLine> commandsToRemove = new ArrayList<CommandLine>();
		for (CommandLine command : commandList) {
			if (command.projectOnly) {
				commandsToRemove.add(command);
				if (log.isDebugEnabled())
					log.debug("Clear command: " + command.command);
			} else {
				command.clearProjectCommands();
			}

		}
		commandList.removeAll(commandsToRemove);

	}

	/**
	 * run a command
	 * @param command the command to run
	 */
	public static boolean runCommand(String command) {
		final LoggerContext context = (LoggerContext) LogManager.getContext(false);
		final Configuration config = context.getConfiguration();
		String fileAppenderName ="RedirectToFile";
		// Saved so the finally block can put the root level back.
		Level init_level = config.getRootLogger().getLevel();

		if (clm==null)
			System.out.println("No commands defined");
		else {
			// "cmd > out.txt" gives ["cmd", "out.txt"]; only the part after the first '>' names
			// the file.
			String redirectCmd[] = command.split("\\s*>\\s*");
			if (redirectCmd.length>1) {
				// The redirect writes log4j messages only, one per line, truncating the file; the
				// root level drops to DEBUG and the "com.st" logger config gets the appender,
				// while System.out output is not redirected.
				final PatternLayout layout = PatternLayout.newBuilder()
						.withConfiguration(config)
						.withPattern("%m%n")
						.build();
				final FileAppender fa = FileAppender.newBuilder()
						.setName(fileAppenderName)
						.withAppend(false)
						.setLayout(layout)
						.withFileName(redirectCmd[1])
						.build();
				fa.start();
				config.addAppender(fa);
				LoggerConfig loggerConfig = config.getLoggerConfig("");		
				loggerConfig.setLevel(Level.DEBUG);
				loggerConfig = config.getLoggerConfig("com.st");
				loggerConfig.addAppender(fa, Level.DEBUG, null);
				context.updateLoggers();		
			}
			try {
			// Read by callMethod when no command matches.
			clm.curCommand=redirectCmd[0];
			String commands[]=redirectCmd[0].split("\\s+");
			int i,j,supressed=0;
			// A fully quoted word loses its quotes; a word opening a quote absorbs the following
			// words, joined by single spaces, until one ends with a quote, and each absorbed slot
			// is nulled and counted. Example: [load, "my, file", x] becomes [load, my file, null,
			// x] with one suppressed, then [load, my file, x]. Without a closing quote, every
			// remaining word is absorbed.
			for (i=0;i<commands.length;i++) {	
				if (commands[i].length()>1 && commands[i].startsWith("\"") && commands[i].endsWith("\"")) {
					commands[i]=commands[i].substring(1,commands[i].length()-1);
				} else if (commands[i].startsWith("\"")) {
					commands[i]=commands[i].substring(1,commands[i].length());
					// Join the following tokens until the closing quote
					for (j=i+1;j<commands.length;j++) {
						commands[i]=commands[i]+" "+commands[j];
						if (commands[j].endsWith("\"")) {
							supressed++;
							commands[j]=null;
							commands[i]=commands[i].substring(0,commands[i].length()-1);
							break;
						} else {
							supressed++;
							commands[j]=null;
						}
					}
					i=j;
				}
			}
			String actual[]=new String[commands.length-supressed];
			for (j=i=0;i<commands.length;i++) {
				if (commands[i]!=null) {
					actual[j]=commands[i];
					j++;
				}
			}
			// Dispatch starts at the top level with an empty usage prefix.
			return clm.runCommand("",clm.commandList,actual);
			} finally {
			// The root level goes back to the level it had before the redirect.
			if (redirectCmd.length>1) {
				// Stopped, so that the next redirect to the same file starts it anew.
				LoggerConfig loggerConfig = config.getLoggerConfig("com.st");
				loggerConfig.getAppenders().get(fileAppenderName).stop();
				loggerConfig.removeAppender(fileAppenderName);
				config.getRootLogger().setLevel(init_level);
				context.updateLoggers();
			}
			}
		}
		// Reached only when no manager exists.
		return false;
	}

	/**
	 * Whether the reader thread prints "MX> " before each line.
	 */
	private boolean prompt=false;
	/**
	 * Run all the command from user input
	 * @param prompt true if the user need to display a prompt
	 */
	public static Thread run(boolean prompt) {
		addDefault();
		if (clm==null) {
			System.out.println("No commands defined");
			return null;
		}
		clm.prompt=prompt;
		// Reads lines until input ends: at the end readLine returns null, and the call on it
		// throws outside the inner try, so the outer catch ends the loop. Each non-empty line's
		// runCommand is timed and printed in milliseconds with OK or KO.
		Thread tr = new Thread (new Runnable() {
			@Override
			public void run() {
				String str=null;
				BufferedReader bin=null;
				Console console = System.console();
				// Without a console, System.in is read through a BufferedReader, so piped input
				// also ends the thread at its end.
				if (console==null)
					bin = new BufferedReader(new InputStreamReader(System.in));
				if (clm.prompt) 
					System.out.print("MX> ");				
				try {
					while (true) {
						if (console!=null || bin!=null){
							if (console!=null)
								str = console.readLine();
							else
								str=bin.readLine();
							// Text from the first "//" on is dropped, and a line starting with '#'
							// becomes empty and is skipped.
							str=str.replaceFirst("//.*","").replaceFirst("^#.*","").trim();
							try {
								if (!str.isEmpty()) {
									long t0=System.currentTimeMillis();
									if (runCommand(str))
										System.out.println((System.currentTimeMillis()-t0) + " OK");
									else
										System.out.println((System.currentTimeMillis()-t0) + " KO");
									if (clm.prompt)
										System.out.print("MX> ");	
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("KO");
								if (clm.prompt)
									System.out.print("MX> ");
							}
						}
						else
							Thread.sleep(1000);
					}
				} catch (Exception e1) {}
			};
		});
		tr.setName("CommandLineManagerThread");
		// Daemon, so the reader does not keep the JVM alive.
		tr.setDaemon(true);
		tr.start();
		return tr;
	}

	public static void clearProjectCommands() {
		if (clm != null)
			clm.clearProjectCommandsInternally();
	}

	@Override
	public boolean onCommandEntered(String[] args) {
		try {
			File f =new File(args[0]);
			try (BufferedReader in = new BufferedReader(new FileReader(f))) {
				String str=null;
				while ((str=in.readLine())!=null) {
					System.out.println(str);
					str=str.replaceFirst("//.*","").replaceFirst("^#.*","").trim();
					if (!str.isEmpty()) {
						if (runCommand(str))						
							System.out.println("OK");
						else
							System.out.println("KO");
					} 
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
