/*
 * Lists the six registration and unregistration states as an enum, in order from registering
 * through unregistered; the private constructor leaves no way to create values beyond the declared
 * constants.
 */
package rpm.service;

/**
 * 
 * Registration status
 * 
 */
public enum RegState
{
    /**
     * 
     * Registering
     * 
     */
    REG_STATE_REGISTERING,
    /**
     * 
     * Registration failed
     * 
     */
    REG_STATE_REGISTERFAILED,
    /**
     * 
     * Registered
     * 
     */
    REG_STATE_REGISTERED,
    /**
     * 
     * Unregistering
     * 
     */
    REG_STATE_UNREGISTERING,
    /**
     * 
     * Unregistration failed
     * 
     */
    REG_STATE_UNREGISTERFAILED,
    /**
     * 
     * Unregistered
     * 
     */
    REG_STATE_UNREGISTERED;
    
    private RegState()
    {
        
    }
}
