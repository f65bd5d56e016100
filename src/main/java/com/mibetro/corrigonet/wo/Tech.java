/*
 * An employee-side assignee that adds a work count and an actor type to the Assignee base, parsed
 * from c and et and parceled after the base fields. Its provider type is always EMPLOYEE, and only
 * an assigned employee actor supports vacation checks.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;

public class Tech extends Assignee {
	private int _count;
	private ActorType _actorType;

    public Tech() {
    }

    public Tech(ParcelReader in) {
        super(in);
        _count = in.readInt();
        _actorType = (ActorType)in.readSerializable();
    }

    @Override
	public void parseFromXml(XmlResponseElement response) {
		super.parseFromXml(response);
		_count = response.getIntAttribute("c");
		// The et attribute is read without a default and is converted by ActorType.fromInt.
		_actorType = ActorType.fromInt(response.getIntAttribute("et"));
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_count);
        dest.writeSerializable(_actorType);
    }

    public int getCount() {
        return _count;
    }

    public ActorType getActorType() {
        return _actorType;
    }

    public void setActorType(ActorType actorType) {
        _actorType = actorType;
    }

    /**
     * Builds a placeholder with server id 0 and the given name, and marks it as an employee actor.
     */
    public static Tech createUnassignedTech(String displayableName) {
		Tech unassign = new Tech();
		unassign.setServerId(0);
		unassign.setDisplayableName(displayableName);
		unassign.setActorType(ActorType.EMPLOYEE);
		return unassign;
	}

    /**
     * Requires both conditions. An assigned tech with a non-employee actor type, or any unassigned
     * one, returns false.
     */
    public boolean supportsVacation() {
        return isAssigned() && _actorType==ActorType.EMPLOYEE;
    }

	@Override
	public ProviderType getProviderType() {
		return ProviderType.EMPLOYEE;
	}

}
