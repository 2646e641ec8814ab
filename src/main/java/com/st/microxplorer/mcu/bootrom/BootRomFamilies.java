/*
 * Models a boot ROM constraints XML document for JAXB binding. A Families root holds Family
 * entries, and each Family has scopes that list boot devices, contexts, and faulty states. Each
 * faulty state has outer and inner loop conditions that carry expressions, diagnostics and notes.
 * With XmlAccessType.NONE, only annotated fields take part in the XML mapping, so an unannotated
 * field is ignored. Name lookups scan linearly and return null when nothing matches.
 * getAllBootDevices merges the boot devices of every scope into one list.
 */
package com.st.microxplorer.mcu.bootrom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name="Families")
@XmlAccessorType(XmlAccessType.NONE)
public class BootRomFamilies {
	@XmlElement(name="Family")
	private List<Family> families;
	
	public BootRomFamilies() {
	}
	
	/**
	 * One family's data. Its name attribute is the key that getFamily compares against the MCU
	 * family string.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class Family {
		@XmlAttribute
		public String name;
		
		@XmlElement(name="Scopes")
		private Scopes scopes;

		@XmlElement(name="Contexts")
		private Contexts contexts;
		
		@XmlElement(name="FaultyStates")
		private FaultyStates faultyStates;
		
		public Family() {
		}
		
		@XmlAccessorType(XmlAccessType.NONE)
		public static class Scopes {
			@XmlElement(name = "Scope")
			private List<Scope> scope;

			public Scopes() {
			}
			
			public List<Scope> getScopesList() {
				return scope;
			}
		}
		
		@XmlAccessorType(XmlAccessType.NONE)
		public static class Contexts {
			@XmlElement(name = "Context")
			private List<Context> context;

			public Contexts() {
			}
		}
		
		@XmlAccessorType(XmlAccessType.NONE)
		public static class FaultyStates {
			@XmlElement(name = "FaultyState")
			private List<FaultyState> faultyStates;

			public FaultyStates() {
			}

			public List<FaultyState> getFaultyStates() {
				return faultyStates;
			}
						
		    /**
		     * Returns the first state whose name equals the argument exactly, or null. The list
		     * must be non-null, and a state without a name attribute makes the equals call throw.
		     */
		    public FaultyState getFaultyState(String faultyStateName) {
		        for (FaultyState currentFaultyState : faultyStates) {
		            if (currentFaultyState.getName().equals(faultyStateName)) {
		                return currentFaultyState;
		            }
		        }
		        return null;
		    }
		}

		/**
		 * BootRomManager uses bootDeviceType to decide which boot devices a faulty state applies
		 * to. It evaluates Condition's expression once per such device, then runs the nested
		 * InnerLoop against every boot device.
		 */
		@XmlAccessorType(XmlAccessType.NONE)
		public static class OuterLoop {
			@XmlAttribute
			private String bootDeviceType;
			
			@XmlElement(name="Condition")
			private Condition Condition;

			@XmlElement(name="InnerLoop")
			private InnerLoop InnerLoop;
			
			public OuterLoop() {
			}
			
			public String getBootDeviceType() {
				return bootDeviceType;
			}
			
			public Condition getCondition() {
				return Condition;
			}

			public InnerLoop getInnerLoop() {
				return InnerLoop;
			}
		}
		
		/**
		 * Checks a pair of devices. The condition and diagnostic may name both the outer and the
		 * inner device, and NoteCondition decides whether Note is reported.
		 */
		@XmlAccessorType(XmlAccessType.NONE)
		public static class InnerLoop {
			@XmlAttribute
			private String bootDeviceType;
			@XmlAttribute
			private String bootDeviceName;
			
			@XmlElement(name="Condition")
			private Condition Condition;

			@XmlElement(name="Diagnostic")
			private String Diagnostic;

			@XmlElement(name="NoteCondition")
			private Condition NoteCondition;

			@XmlElement(name="Note")
			private String Note;

			public InnerLoop() {
			}
			
			public String getBootDeviceType() {
				return bootDeviceType;
			}

			public String getBootDeviceName() {
				return bootDeviceName;
			}
			
			public Condition getCondition() {
				return Condition;
			}

			public Condition getNoteCondition() {
				return NoteCondition;
			}

			public String getDiagnostic() {
				return Diagnostic;
			}
			
			public String getNote() {
				return Note;
			}
		}
		
		/**
		 * The expression attribute is the text handed to the logical parser after placeholder
		 * substitution.
		 */
		@XmlAccessorType(XmlAccessType.NONE)
		public static class Condition {
			@XmlAttribute
			private String diagnostic;
			
			@XmlAttribute
			private String expression;
			
			public Condition() {
			}
			
			public String getDiagnostic() {
				return diagnostic;
			}

			public String getExpression() {
				return expression;
			}
		}
		
		/**
		 * A named, identified group whose BootDevices element lists the devices usable in it.
		 */
		@XmlAccessorType(XmlAccessType.NONE)
		public static class Scope {
			@XmlAttribute
			private String name;

			@XmlAttribute
			private String id;

			@XmlElement(name = "BootDevices")
			private BootDevices bootDevices;
			
			public Scope() {
			}
			
			public String getName() {
				return name;
			}

			public String getId() {
				return id;
			}
			
			public BootDevices getBootDevices() {
				return bootDevices;
			}
		}
		
		@XmlAccessorType(XmlAccessType.NONE)
		public static class Context {
			@XmlAttribute
			private String name;

			@XmlAttribute
			private String id;

			public Context() {
			}
			
			public String getName() {
				return name;
			}

			public String getId() {
				return id;
			}
		}
		
		public String getName() {
			return name;
		}

		public FaultyStates getFaultyStates() {
			return faultyStates;
		}

		/**
		 * Scopes are walked in document order, and the first device of a given instance name wins.
		 * A device is dropped if any collected instance name contains its name as a substring. For
		 * example, once "OCTOSPI1" is collected, a later "SPI1" is skipped too. Every scope must
		 * have a BootDevices element; only a null device list inside it is tolerated.
		 */
		public List<BootDevice> getAllBootDevices() {
			List<BootDevice> bootDevicesList = new ArrayList<>();
			for (int i = 0; i < scopes.getScopesList().size(); i++) {
				List<BootDevice> bootDevices1 = scopes.getScopesList().get(i).getBootDevices().getBootDevice();
				
				if (bootDevices1 != null) {
					for (BootDevice currentBootDevice : bootDevices1)
					{
						if (!bootDevicesList.stream().anyMatch(c->c.getInstanceName().contains(currentBootDevice.getInstanceName())))
						{
							bootDevicesList.add(currentBootDevice);
						}
					}
				}
			}
			return bootDevicesList;
		}
		
		/**
		 * Check if "ipName" is a boot device for current MCU
		 */
		public Boolean isABootDevice(String ipName) {
			// Rebuilds the merged list on each call and compares instance names with exact,
			// case-sensitive equality.
			List<BootDevice> allBootDevices = getAllBootDevices();
			
			for (BootDevice currBD : allBootDevices)
			{
				if (ipName.equals(currBD.getInstanceName()))
				{
					// the IP can be considered as a boot device
					return true;
				}
			}
			
			return false;
		}
	}
	
	@XmlAccessorType(XmlAccessType.NONE)
	public static class BootDevices {
		@XmlElement(name = "BootDevice")
		private List<BootDevice> bootDevices;

		public BootDevices() {
		}
		
		public List<BootDevice> getBootDevice() {
			return bootDevices;
		}
	}
	
	/**
	 * instanceName is the key used to look up the MCU's IP and to fill expression placeholders.
	 * name is what appears in diagnostic text. type is matched against loop bootDeviceType
	 * filters.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class BootDevice {
		@XmlAttribute
		private String instanceName;

		@XmlAttribute
		private String name;

		@XmlAttribute
		private String type;
		
		public BootDevice() {
		}
		
		public String getInstanceName() {
			return instanceName;
		}
		
		public String getName() {
			return name;
		}
		
		public String getType() {
			return type;
		}
	}
	
	/**
	 * scope is either "all" or one scope name, and BootRomManager filters on it against the
	 * context project name. Each state holds a single OuterLoop.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class FaultyState {
		@XmlAttribute
		private String name;

		@XmlAttribute
		private String scope;
		
		@XmlElement(name="OuterLoop")
		private Family.OuterLoop OuterLoop;

		public FaultyState() {
		}
		
		public String getName() {
			return name;
		}

		public String getScope() {
			return scope;
		}

		public void dispose() {
		}
		
		public Family.OuterLoop getOuterLoop() {
			return OuterLoop;
		}			
	}
	
	
	public List<Family> getFamilies() {
		return families;
	}
	
    /**
     * Same linear exact-name search as the faulty state lookup; returns null when no family has
     * that name.
     */
    public Family getFamily(String familyName) {
        for (Family currentFamily : families) {
            if (currentFamily.getName().equals(familyName)) {
                return currentFamily;
            }
        }
        return null;
    }	
}
