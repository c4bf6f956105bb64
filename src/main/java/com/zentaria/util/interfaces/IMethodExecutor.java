/*
 * Declares the two-way contract between a method executor and its host. ModelContext supplies
 * model objects and method calls to the executor, while ExecutorHost exposes byte code loading,
 * debug views, stack frames and static method calls from the host. The nested classes are plain
 * carriers passed across that boundary. EntityInfo can only be created through EntityInfoBuilder,
 * and DebugState and StepState expose mutable public fields with no locking.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.compile.MethodParamType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Types shared by a method executor and the host it runs in.
 */
public interface IMethodExecutor {
    
    /**
     * Interface provide to the method executor needed information from
     * the model.
     *
     */
    public interface ModelContext {
    	public Object getModel();
    	public Object getAppModel();
    	public Object getAppFeature();
    	public Object getEventData();
    	public Object createEmailServerImpl();
    	public boolean isEmailMessageImpl(Object data);
    	public Object callMethod(String methodName, Object[] arguments);
    }
    
    /**
     * Interface for the Java host/container to implement for the method executor to access host functionality.
     *
     */
    public interface ExecutorHost {
    	public void stopEvaluation();
        public String[] getInitializeCommands();
        public Set<String> getLibraryJarPaths();
        public void unloadClassLoader();
		public boolean initializeMethodExecutor();
		public int getModelID();
		public String getModelEntityTag(EntityInfo info);
		
		public String getModelEntityClass(EntityInfo info);
		public EntityInfo getExtraInfo(Object val, String className);
		public List<StackFrameVariable> getStackFrameVariables();
        public void copyStackFrameValues(MethodArguments arguments);
        
		public void addByteCode(Map<String, Pair2<byte[], Boolean>> byteCodes);
		public void suspendUpdateDebugViews(boolean suspend);
		/**
		 * Failures of the reflective call surface as ReflectiveOperationException; the result
		 * bundles the returned value with a list of entity frames.
		 */
		public StaticCallResult runStaticMethod(String className, String method, boolean suspend, boolean throwException, MethodParamType[] parTypes, Object[] pars) throws ReflectiveOperationException;
    }
    
    public static class EntityInfo {
    	/**
    	 * Private, so within this code EntityInfoBuilder.build is the only way to create an
    	 * instance.
    	 */
    	private EntityInfo(String tag, int line, String name, String file, String domain, boolean visible) {
			this.tag = tag;
			this.line = line;
			this.name = name;
			this.file = file;
			this.domain = domain;
			this.visible = visible;
    	}
        public final int line;
        public final String name;
        public final String file;
        public final String domain;
        public final boolean visible;
        public final String tag;
        /**
         * Stays null until filterChildren keeps at least one entry; getChildren hides the null.
         */
        private List<EntityInfo> children;
        
        public void filterChildren(List<EntityInfo> existing) {
			if(existing == null) {
				return;
			}
			// leave out entries that refer to this entity itself
			List<EntityInfo> filtered = existing.stream().filter(e -> (line != e.line || !Objects.equals(name, e.name))).collect(Collectors.toList());
			if(!filtered.isEmpty()) {
				this.children = filtered;
			}
        }
        public List<EntityInfo> getChildren() {
        	// Returns the stored list itself rather than a copy, or an immutable empty list when
        	// none has been set.
        	return (children != null ? children : Collections.emptyList());
        }
    }
    
    public static class EntityInfoBuilder {
    	private String tag;
    	/**
    	 * Defaults are line -1, visible true and null strings; build may be called repeatedly, and
    	 * each call makes a new EntityInfo from the current values.
    	 */
    	private int line = -1;
    	private String name;
    	private String file;
    	private String domain;
    	private boolean visible = true;
    	
    	public EntityInfoBuilder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public EntityInfoBuilder setLine(int line) {
			this.line = line;
			return this;
		}

		public EntityInfoBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public EntityInfoBuilder setFile(String file) {
			this.file = file;
			return this;
		}

		public EntityInfoBuilder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public EntityInfoBuilder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public EntityInfo build() {
    		return new EntityInfo(tag, line, name, file, domain, visible);
    	}
    }
    
    public static class StackFrameVariable {
    	
    	public StackFrameVariable(String name, String type) {
			this.name = name;
			this.type = type;
    	}
		public final String name;
		public final String type;
		
		@Override
		public String toString() {
			// Formats as a declaration, for example "int x;" for name "x" and type "int".
			return type + ' ' + name + ';';
		}
		
    }
    
    public static class StaticCallResult {
    	public final TypedValue result;
    	public final List<EntityInfo> frames;
    	public StaticCallResult(TypedValue result, List<EntityInfo> frames) {
    		this.result = result;
    		this.frames = frames;
    	}
    }
    
    public static class DebugState {
    	public int depth;
        public int[] breakpointLines;
        public Object[] variables;
        public boolean isSuspended;
        public boolean isStepping;
        public int stackIndex;
        public boolean hasBreakpoint;
        public String fileName, className, methodName;
    }
    
    public enum StepType { UNDEFINED, DISABLE, STEP, STEP_INTO, STEP_OUT }
    public static class StepState {
    	public boolean enabled;
    	public StepType stepType;
        public boolean pendingStep;
        public boolean inStep;
        public Map<String, int[]> breakpoints;
    }

	public static class MethodArguments {
		public MethodArguments(FlStringList names, FlStringList types, FlStringList units, boolean isVarArgs) {
			this.names = names;
			this.types = types;
			this.units = units;
			this.isVarArgs = isVarArgs;
		}
		public final FlStringList names;
		public final FlStringList types;
		public final FlStringList units;
		public final boolean isVarArgs;
		
	}
	
	public static class TypedValue {
		/**
		 * A simple POJO for holding a typed {@link Object} value
		 * @param value the value
		 * @param typeName the name of the type
		 * @param name the name of the value / variable
		 * @param category An identifier for keeping track of its context
		 */
		public TypedValue(Object value, String typeName, String name, String category) {
			this.value = value;
			this.typeName = typeName;
			this.name = name;
			this.category = category;
		}
		public final Object value;
		public final String typeName;
		public final String name;
		public final String category;
	}
}
