/*
 * Holds one project group in plain fields, each with a getter and setter and no checks or copies,
 * so a setter keeps the caller's own list and later changes made through either reference show in
 * both. Every field starts null until its setter runs.
 */
package project;

import java.util.Vector;

/**
 * Plain holder of a project group. The getters hand out the live lists.
 */
public class Group implements IGroup {

    private String name;
    private String groupID;
    private Vector<IFile> files;
    /**
     * Sub-groups are of the same type, so groups nest into a tree of any depth through these
     * lists.
     */
    private Vector<IGroup> subGroups;
    private Vector<String> excludedConfigs;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getGroupID() {
        return groupID;
    }

    @Override
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    @Override
    public Vector<IFile> getFiles() {
        return files;
    }

    @Override
    public void setFiles(Vector<IFile> files) {
        this.files = files;
    }

    @Override
    public Vector<IGroup> getSubGroups() {
        return subGroups;
    }

    @Override
    public void setSubGroups(Vector<IGroup> subGroups) {
        this.subGroups = subGroups;
    }

    @Override
    public Vector<String> getExcludedConfigs() {
        return excludedConfigs;
    }

    @Override
    public void setExcludedConfigs(Vector<String> excludedConfigs) {
        this.excludedConfigs = excludedConfigs;
    }
}
