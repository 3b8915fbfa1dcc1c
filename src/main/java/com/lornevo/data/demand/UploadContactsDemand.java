package com.lornevo.data.demand;

/**
 * Asks the client to upload its phone contacts ("uploadcontacts").
 */
public class UploadContactsDemand extends Demand {
}
