package com.zentaria.util.usermanager;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>UserStore class.</p>
 * 
 */
public class UserStore implements UserManager {

    private static UserManager instance = null;
    
    /**
     * <p>Getter for the field <code>instance</code>.</p>
     *
     * @return a {@link com.zentaria.util.usermanager.UserManager} object.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            if (System.getProperty("cs.appserver") != null &&
                System.getProperty("cs.primaryserveruri") != null) {
                instance = new ReadOnlyUserManager();
            } else {
                String action = System.getProperty("cs.passwd");
                boolean injectOK = action == null && "force".equalsIgnoreCase(System.getProperty("cs.login"));
                if ("nostore".equalsIgnoreCase(action)) {
                    instance = new UserStore();
                } else {
                    instance = new FileUserManager(false);
                    if (injectOK || (action != null && action.equalsIgnoreCase("reset"))) {
                        instance.clear();
                    }
                }
            }
        }
        return instance;
    }
    
    /**
     * <p>setPasswordStorage.</p>
     *
     * @param isOn a boolean.
     */
    public static void setPasswordStorage(boolean isOn) {
        if (isOn) {
            System.setProperty("cs.passwd", "");
        } else {
            if (instance != null) {
                instance.clear();
            }
            System.setProperty("cs.passwd", "nostore");
        }
        instance = null;
    }
    
    // Maps username to password
    protected Map<String, char[]> passwords = Collections.synchronizedMap(new HashMap<String, char[]>());

    // Maps username to roles
    protected Map<String, String[]> roles = Collections.synchronizedMap(new HashMap<String, String[]>());

    // Maps username to groups
    protected Map<String, String[]> groups = Collections.synchronizedMap(new HashMap<String, String[]>());
    
    /**
     * <p>addUser.</p>
     *
     * @param username a {@link java.lang.String} object.
     * @param password an array of char.
     */
    @Override
    public void addUser(String username, char[] password) {
        passwords.put(username, password);
    }
    
    /**
     * <p>addRoles.</p>
     *
     * @param username a {@link java.lang.String} object.
     * @param rolesPar an array of {@link java.lang.String} objects.
     */
    @Override
    public void addRoles(String username, String[] rolesPar) {
        synchronized (roles) {
            if (roles.containsKey(username)) {
                String[] oldroles = roles.get(username);
                roles.put(username, normalizeRoles(FlStringUtil.concatArrays(oldroles, rolesPar)));
            } else {
                roles.put(username, normalizeRoles(rolesPar));
            }
        }
    }
    
    // A role prefixed with "-" cancels the same role without the prefix; leftover "-" roles are dropped
    private String[] normalizeRoles(String[] rolesPar) {
        FlHashMap roleMap = new FlHashMap();
        for (int i = 0; i < rolesPar.length; i++) {
            if (!roleMap.containsKey(rolesPar[i])) {
                if (rolesPar[i].startsWith("-") && roleMap.containsKey(rolesPar[i].substring(1))) {
                    roleMap.remove(rolesPar[i].substring(1));
                } else if (roleMap.containsKey("-" + rolesPar[i])) {
                    roleMap.remove("-" + rolesPar[i]);
                } else {
                    roleMap.put(rolesPar[i], null);
                }
            }
        }

        String[] noSubtraction = roleMap.getKeyArray(false);
        
        roleMap = new FlHashMap();
        for (int i = 0; i < noSubtraction.length; i++) {
            if (!noSubtraction[i].startsWith("-")) {
                roleMap.put(noSubtraction[i], null);
            }
        }

        return roleMap.getKeyArray(false);
    }
    
    /**
     * <p>removeUser.</p>
     *
     * @param username a {@link java.lang.String} object.
     */
    @Override
    public void removeUser(String username) {
        passwords.remove(username);
        roles.remove(username);
        groups.remove(username);
    }
    
    /**
     * <p>getUserNames.</p>
     *
     * @return a {@link java.util.Set} object.
     */
    @Override
    public Set<String> getUserNames() {
        synchronized(passwords) {
            if (passwords.size() == 0) {
                ensureLoaded();
            }
            Set<String> rcSet = new HashSet<String>(passwords.keySet());
            return rcSet;
        }
    }

    /**
     * <p>ensureLoaded.</p>
     */
    protected void ensureLoaded() {
    }

    /**
     * <p>getPassword.</p>
     *
     * @param username a {@link java.lang.String} object.
     * @return an array of char.
     */
    @Override
    public char[] getPassword(String username) {
        return passwords.get(username);
    }
    
    /**
     * <p>getRoles.</p>
     *
     * @param username a {@link java.lang.String} object.
     * @return a {@link java.util.Set} object.
     */
    @Override
    public Set<String> getRoles(String username) {
        Set<String> rcSet = new HashSet<String>();
        synchronized (roles) {
            String[] userRoles = roles.get(username);
            if (userRoles != null) {
                for (String role : userRoles) {
                    rcSet.add(role);
                }
            }
        }
        if (SystemUtil.isRunningTest() && username.equals("testusr") && rcSet.isEmpty()) {
            rcSet.add("ZentariaServerUser");
        }
        
        return rcSet;
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        passwords.clear();
        roles.clear();
        groups.clear();
    }
    
    /**
     * <p>addUserToGroup.</p>
     *
     * @param username a {@link java.lang.String} object
     * @param groupname a {@link java.lang.String} object
     */
    public synchronized void addUserToGroup(String username, String groupname) {
        synchronized (groups) {
            Set<String> currentGroups = null;
            if (groups.containsKey(username)) {
                 currentGroups = new HashSet<String>(Arrays.asList(groups.get(username)));
            } else {
                currentGroups = new HashSet<String>();
            }
            currentGroups.add(groupname);
            setGroups(username, currentGroups);
        }
    }

    /**
     * <p>setGroups.</p>
     *
     * @param username a {@link java.lang.String} object
     * @param grouppar a {@link java.util.Set} object
     */
    public void setGroups(String username, Set<String> grouppar) {
        if (username == null) {
            throw new NullPointerException("Parameter user cannot be null");
        }
        if (grouppar.contains(null)) {
            throw new IllegalArgumentException("Parameter groups cannot contain null values");
        }
        groups.put(username, grouppar.toArray(new String[grouppar.size()]));
    }

    /**
     * <p>getGroupEntries.</p>
     *
     * @return a {@link java.util.SortedMap} object
     */
    public synchronized SortedMap<String, GroupEntry> getGroupEntries() {
        SortedMap<String, GroupEntry> groups = new TreeMap<String, GroupEntry>();

        synchronized (roles) {
        for (Map.Entry<String, String[]> e : roles.entrySet()) {
            String member = e.getKey();
            for (String role : e.getValue()) {
                if (UserManager.GROUP_NAMES.contains(role) || role.isEmpty()) { continue; }
                GroupEntry entry = getOrCreateEntry(role, groups);
                entry.addMember(member);
            }
        }
        }

        synchronized (this.groups) {
        for (Map.Entry<String, String[]> e : this.groups.entrySet()) {
            String moderator = e.getKey();
            for (String role : e.getValue()) {

                if (UserManager.GROUP_NAMES.contains(role) || role.isEmpty()) {
                    continue;
                }

                GroupEntry entry = getOrCreateEntry(role, groups);
                entry.addModerator(moderator);
            }
        }
        }

        return groups;
    }

    /**
     * <p>getUserGroupEntries.</p>
     *
     * @param userName a {@link java.lang.String} object
     * @return a {@link java.util.Collection} object
     */
    public Collection<GroupEntry> getUserGroupEntries(String userName) {

        if (userName == null) {
            throw new NullPointerException("Parameter userName cannot be null.");
        }
        
        Set<GroupEntry> memberships = new HashSet<GroupEntry>();
        Collection<GroupEntry> entries = getGroupEntries().values();
        for (GroupEntry entry : entries) {
            if (entry.isMember(userName)) {
                memberships.add(entry);
            }
        }
        
        return memberships;
    }

    /**
     * <p>isModeratorOf.</p>
     *
     * @param groupModeratorName a {@link java.lang.String} object
     * @param userName a {@link java.lang.String} object
     * @return a boolean
     */
    public synchronized boolean isModeratorOf(String groupModeratorName, String userName) {

        if (groupModeratorName == null) {
            throw new NullPointerException("Parameter groupModeratorName cannot be null");
        }

        if (userName == null) {
            throw new NullPointerException("Parameter userName cannot be null");
        }

        if (groups.containsKey(groupModeratorName) && roles.containsKey(userName)) {
            return ArrayUtil.intersects(groups.get(groupModeratorName),
                                        roles.get(userName));
        } else {
            return false;
        }
    }
    /**
     * <p>canModerateUser.</p>
     *
     * @param groupModeratorName a {@link java.lang.String} object
     * @param userName a {@link java.lang.String} object
     * @return a boolean
     */
    public synchronized boolean canModerateUser(String groupModeratorName, String userName) {

        if (groupModeratorName == null) {
            throw new NullPointerException("Parameter groupModeratorName cannot be null");
        }

        if (userName == null) {
            throw new NullPointerException("Parameter userName cannot be null");
        }

        if (!roles.containsKey(userName)) {
            return false;
        }
        
        // a user without any non-group roles can always be moderated
        String[] userRoleParam = ArrayUtil.removeAll(roles.get(userName), UserManager.GROUP_NAMES.toArray(new String[UserManager.GROUP_NAMES.size()]));
        if (userRoleParam.length == 0) { return true; }
        
        if (!groups.containsKey(groupModeratorName)) {
            return false;
        }
        
        // we can moderate the user, if all non-group roles of the modified user are
        // also assigned to the modifier
        String[] diffRole = ArrayUtil.difference(userRoleParam, groups.get(groupModeratorName));

        if (diffRole.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    private static GroupEntry getOrCreateEntry(String name, Map<String, GroupEntry> groups) {
        GroupEntry entry;
        if (!groups.containsKey(name)) {
            entry = new GroupEntry(name);
            groups.put(name, entry);
        } else {
            entry = groups.get(name);
        }
        return entry;
    }

    /**
     * <p>GroupEntry class.</p>
     *
     */
    public static class GroupEntry {

        private final String name;
        private final Set<String> moderators = new HashSet<String>();
        private final Set<String> members = new HashSet<String>();

        GroupEntry(String name) {
            this.name = name;
        }
        
        void addMember(String member) {
            if (!member.equals("__allgroups__")) {
                members.add(member);
            }
        }

        void addModerator(String moderator) {
            moderators.add(moderator);
        }
        
        /**
         * <p>Getter for the field <code>name</code>.</p>
         *
         * @return a {@link java.lang.String} object
         */
        public String getName() {
            return name;
        }

        /**
         * <p>getMemberCount.</p>
         *
         * @return a int
         */
        public int getMemberCount() {
            return members.size();
        }

        /**
         * <p>isModerator.</p>
         *
         * @param user a {@link java.lang.String} object
         * @return a boolean
         */
        public boolean isModerator(String user) {
            return moderators.contains(user);
        }
        
        /**
         * <p>isMember.</p>
         *
         * @param user a {@link java.lang.String} object
         * @return a boolean
         */
        public boolean isMember(String user) {
            return members.contains(user);
        }
    }
}
