/*
 * Wraps a ConditionalPermissionAdmin so that several changes can be staged and applied together.
 * Every newConditionalPermissionUpdate call returns the same update, created from the delegate in
 * the constructor, and its commit does nothing. Edits to that update's permission-info list
 * accumulate until commitUpdate applies them to the delegate in one step. Other lookups pass
 * straight through, and the deprecated methods throw UnsupportedOperationException.
 */
package com.zentaria.util.internal;

import java.security.AccessControlContext;
import java.util.Enumeration;
import java.util.List;

import org.osgi.service.condpermadmin.ConditionInfo;
import org.osgi.service.condpermadmin.ConditionalPermissionAdmin;
import org.osgi.service.condpermadmin.ConditionalPermissionInfo;
import org.osgi.service.condpermadmin.ConditionalPermissionUpdate;
import org.osgi.service.permissionadmin.PermissionInfo;

class TransactionalPermissionAdmin
  implements ConditionalPermissionAdmin
{
  private final ConditionalPermissionAdmin delegate;
  /**
   * Shared by every caller of newConditionalPermissionUpdate, so each caller sees and extends the
   * edits staged by the others.
   */
  private final TransactionalPermissionAdmin.UpdateWrapper pendingUpdate;
  
  TransactionalPermissionAdmin(ConditionalPermissionAdmin admin)
  {
    this.delegate = admin;
    this.pendingUpdate = new TransactionalPermissionAdmin.UpdateWrapper(admin.newConditionalPermissionUpdate());
  }
  
  public AccessControlContext getAccessControlContext(String[] signers)
  {
    return this.delegate.getAccessControlContext(signers);
  }
  
  public ConditionalPermissionUpdate newConditionalPermissionUpdate()
  {
    return this.pendingUpdate;
  }
  
  public ConditionalPermissionInfo newConditionalPermissionInfo(String name, ConditionInfo[] conditions, PermissionInfo[] permissions, String access)
  {
    return this.delegate.newConditionalPermissionInfo(name, conditions, permissions, access);
  }
  
  public ConditionalPermissionInfo newConditionalPermissionInfo(String encodedInfo)
  {
    return this.delegate.newConditionalPermissionInfo(encodedInfo);
  }
  
  public void commitUpdate()
  {
    // The delegate's commit returns false when the permission table changed after this update was
    // created, that is, any change made outside this wrapper since construction.
    if (!this.pendingUpdate.getDelegate().commit()) {
      throw new IllegalStateException("Could not commit update due to another change during the transaction.");
    }
  }
  
  private static class UpdateWrapper
    implements ConditionalPermissionUpdate
  {
    private final ConditionalPermissionUpdate delegate;
    
    UpdateWrapper(ConditionalPermissionUpdate update)
    {
      this.delegate = update;
    }
    
    public List<ConditionalPermissionInfo> getConditionalPermissionInfos()
    {
      // Returns the delegate's own list, so changes made to it are the staged edits that
      // commitUpdate later applies.
      return this.delegate.getConditionalPermissionInfos();
    }
    
    // The real commit is deferred until commitUpdate() of the enclosing admin
    public boolean commit()
    {
      // Reporting success lets code that commits its own update carry on, while the staged edits
      // stay in place for commitUpdate.
      return true;
    }
    
    ConditionalPermissionUpdate getDelegate()
    {
      return this.delegate;
    }
  }

  public Enumeration<ConditionalPermissionInfo> getConditionalPermissionInfos()
  {
    throw new UnsupportedOperationException("Deprecated");
  }

  public ConditionalPermissionInfo addConditionalPermissionInfo(ConditionInfo[] conditions, PermissionInfo[] permissions)
  {
    throw new UnsupportedOperationException("Deprecated");
  }

  public ConditionalPermissionInfo setConditionalPermissionInfo(String name, ConditionInfo[] conditions, PermissionInfo[] permissions)
  {
    throw new UnsupportedOperationException("Deprecated");
  }

  public ConditionalPermissionInfo getConditionalPermissionInfo(String name)
  {
    throw new UnsupportedOperationException("Deprecated");
  }
}
