/*
 * Holds one application region of the memory map: its name, core and context, start address and
 * byte size, flags for special roles such as reserved, boot, ISR, OTA tags or heap, and its
 * access, memory-type and security strings. Callers outside the package or subclasses cannot build
 * one, because the only constructor is protected and it sets placeholder defaults. doClone gives
 * an independent copy, and the getters expose the state read-only, since the class has no setters.
 */
package com.st.microxplorer.mcu.memorymap;

public class ApplicationRegion {
	protected String mName;
	protected String mCoreName;
	protected String mContextName;
	/**
	 * Both values are -1 until set, which the constructor uses to mean "no address or size
	 * assigned yet".
	 */
	protected long mStartAddress;
	protected long mByteSize;
	protected boolean mInvalid, mExternal;
	protected boolean mDefaultDataRegion, mDefaultCodeRegion;
	/**
	 * Each flag marks a special role for the region and starts false.
	 */
	protected boolean mReservedRegion, mRootBootRegion, mISRRegion, mOtaTagRegion , mBootInfoRegion , mThredXHeapRegion;
	protected String mAccessRight, mMemoryType;
	protected String mSecureAccess, mSecure;
	
	/*
	 * Constructor
	 */
	protected ApplicationRegion() {
		this.mName = "Undefined";
		this.mCoreName = "Undefined";
		this.mContextName = "Undefined";
		this.mStartAddress = -1;
		this.mByteSize = -1;
		this.mExternal = false;
		mInvalid = false;
		mDefaultDataRegion = false;
		mDefaultCodeRegion = false;
		mReservedRegion = false;
		mRootBootRegion = false;
		mISRRegion = false;
		// These defaults match known values elsewhere: "RAM" is the first entry of
		// MEMORYMAP_PARAM_MEMTYPE_VALS and "NotAllowed" is a SecureAccess enum name.
		mAccessRight = "rwx";
		mMemoryType = "RAM";
		mOtaTagRegion = false;
		mBootInfoRegion = false;
		mThredXHeapRegion = false;
		mSecureAccess = "NotAllowed";
		mSecure = "Undefined";
	}
	

	/**
	 * Create  identical object with the same values
	 * @return ApplicationRegion
	 */
	public ApplicationRegion doClone() 
	{
		// Builds the copy through the protected constructor and then overwrites all 19 fields. The
		// result is always a plain ApplicationRegion, so state added by a subclass is not copied.
		ApplicationRegion lCloned = new ApplicationRegion();
		lCloned.mName = this.mName;
		lCloned.mCoreName = this.mCoreName;
		lCloned.mContextName = this.mContextName;
		lCloned.mStartAddress = this.mStartAddress;
		lCloned.mByteSize =this.mByteSize;
		lCloned.mExternal = this.mExternal;
		lCloned.mInvalid = this.mInvalid;
		lCloned.mDefaultDataRegion = this.mDefaultDataRegion;
		lCloned.mDefaultCodeRegion = this.mDefaultCodeRegion;
		lCloned.mReservedRegion = this.mReservedRegion;
		lCloned.mRootBootRegion = this.mRootBootRegion;
		lCloned.mISRRegion = this.mISRRegion;
		// The String fields are shared by reference, but Java strings are immutable, so the copy
		// and the source still cannot affect each other.
		lCloned.mAccessRight = this.mAccessRight;
		lCloned.mMemoryType = this.mMemoryType;
		lCloned.mOtaTagRegion = this.mOtaTagRegion;
		lCloned.mBootInfoRegion = this.mBootInfoRegion;
		lCloned.mThredXHeapRegion = this.mThredXHeapRegion;
		lCloned.mSecureAccess = this.mSecureAccess;
		lCloned.mSecure = this.mSecure;
		return lCloned;
	}
	
	/*
	 * Public Methods
	 */
	public String getName() {return mName;}
	public String getCoreName() {return mCoreName;}
	public String getContextName() {return mContextName;}
	public long getStartAddress() {return mStartAddress;}
	public long getByteSize() {return mByteSize;}
	public boolean isExternal() {return mExternal;}
	public boolean isInvalid() {return mInvalid;}
	public String getMemoryType() {return mMemoryType;}
	public String getAccessRight() {return mAccessRight;}
	public boolean isReservedRegion() {return mReservedRegion;}
	public boolean isRootBootRegion() {return mRootBootRegion;}
	public boolean isISRRegion() {return mISRRegion;}
	public boolean isBootInfoRegion() {return mBootInfoRegion;}
	public boolean isOtaTagsRegion() {return mOtaTagRegion;}
	public boolean isThreadXHeapRegion() {return mThredXHeapRegion;}
	public boolean isDefaultDataRegion() {return mDefaultDataRegion;}
	public boolean isDefaultCodeRegion() {return mDefaultCodeRegion;}
	public String getSecureAccess() {return mSecureAccess;}
	public String getSecure() {return mSecure;}
}
