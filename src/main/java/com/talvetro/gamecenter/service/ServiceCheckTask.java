/*
 * A Runnable that calls checkInactiveGame on the service and holds no state besides the service
 * reference.
 */
package com.talvetro.gamecenter.service;

final class ServiceCheckTask implements Runnable {
	private SkynetService service;
	ServiceCheckTask(SkynetService service){
		this.service = service;
	}
	@Override
	public final void run() {
		service.checkInactiveGame();
		
	}

}
