/*
 * Runs one remote programming or reading session with a device over TCP, reaching it through a
 * cloud host and reporting progress to an Android Handler. The public entry points
 * startProgramming and startReading first check the network. They then call connect, which
 * performs the key, serial/credential, access-code and technician-code handshake. Next they probe
 * the device with letturaDevice and either write the settings buffer in chunks (InizioProgDevice,
 * ProgDevice, FineProgDevice) or read it back (letturaProgDevice). Every frame is XOR-checksummed,
 * encrypted by Critto into a buffer 13 bytes longer than the plaintext, and sent with write; the
 * single reply is taken with read. Socket, streams, the connected flag, errorCode and the static
 * DatiProg are shared by all these steps, so they must run in this order on one instance.
 */
package com.quarara.combiEasy.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.quarara.combiEasy.programmazione.Costanti;
import com.quarara.combiEasy.programmazione.DatiProg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ConnectionThread 
{
	/**
	 * Used only for the ConnectivityManager lookup and to build DatiProg.
	 */
	private Context ctx = null;
	/**
	 * Gates write and read; set by connect after the streams exist and cleared by Disconnect.
	 */
	private boolean enabled = false;
	public boolean connected = false;
	private boolean connectedCent = false;
	/**
	 * Created lazily on the first session and reused after that, so the key set by decryptKey in
	 * connect stays in it for later frames.
	 */
	private Critto critto = null;
	public String SN = "XXXXXXXXXXX";
	/**
	 * Can be replaced by a port redirect reply in connect, and the new value is kept for later
	 * connects on this instance.
	 */
	private int SERVERPORT = 2901;
	public boolean isAdd = false;

	String realAdd = "panel-cloud.example";
	String codiceRemoto = "";
	String codiceTecnico = "000000";
	public int id_impianto = 0;

	private Socket socket;
	private OutputStream outputStream = null;
	private InputStream inputStream;
	private boolean crittoen = true;
	private ArrayList<byte[]> readData = new ArrayList<byte[]>();
	/**
	 * Static, so every ConnectionThread shares the same settings buffer.
	 */
	public static DatiProg datiprog;
	/**
	 * checkProgramming needs at least one true entry before startProgramming connects; ProgDevice
	 * and letturaProgDevice reset it to all true.
	 */
	boolean[] SegmentiProg = new boolean[Costanti.MAX_SEGMENTI_PROG];
	private Handler handler;
	/**
	 * Set only inside connect and checkProgramming, and read by the start methods to choose which
	 * handler message follows a failed connect.
	 */
	private int errorCode = 0;
	/**
	 * Maximum bytes asked for per read frame, and maximum payload bytes per write frame.
	 */
	int bufferRx = 240;
	int bufferTx = 230;
	private int what;
	
	String username, password;

	public ConnectionThread(Context ctx, Handler handler, String SN, String username, String password, String codiceTecnico){
		this.ctx = ctx;
		this.handler = handler;
		this.username = username;
		this.SN = SN;
		this.password = password;
		this.codiceTecnico = codiceTecnico;
	}

	public void setHandler(Handler han) {
		this.handler = han;
	}

	/**
	 * Handler messages: 4 no network, 1 connected, 2 with -1 done, 3 write failed, 0 generic
	 * failure, and 5 to 8 from errorCode. After success the socket is left open.
	 */
	public void startProgramming() {
		if(isNetworkConnected(ctx)==2) {
			connected= false;
			handler.obtainMessage(4).sendToTarget();
			Log.e("programmatore", "No internet" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
		} else {
			if(critto == null)
				critto = new Critto();
			if(datiprog == null)
				datiprog = new DatiProg(ctx);		
			try {
				// Short-circuit order matters: connect only runs if at least one segment is
				// flagged.
				if(checkProgramming() && connect()) {
					handler.obtainMessage(1).sendToTarget();
					connectedCent = true;
					Log.e("programmatore", "Connesso");
					if(letturaDevice() && InizioProgDevice()) {
						Log.e("programmatore","Prog_done" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
						// Serializes the settings into bufferProg before ProgDevice sends its
						// contents.
						datiprog.serialize();
						if(ProgDevice() && FineProgDevice()) {
							// Rebuilds bufferDati from what was just written so deserialize leaves
							// the in-memory model matching the device.
							datiprog.bufferDati = new byte[Costanti.DATI_PROG_TOTALE];
							System.arraycopy(datiprog.bufferProg, 0, datiprog.bufferDati, 0, datiprog.bufferProg.length);
							datiprog.deserialize();
							handler.obtainMessage(2,-1).sendToTarget();
							Log.e("programmatore", "Programmazione scritta con successo");
						} else {
							Log.e("programmatore", "Impossibile scrivere la programmazione");
							handler.obtainMessage(3).sendToTarget();
							Disconnect();
						}
					} else {
						connectedCent = false;
						Log.e("programmatore", "Impossibile connettersi");
						handler.obtainMessage(0).sendToTarget();
						Disconnect();
					}
				} else {
					connectedCent = false;
					Log.e("programmatore", "Impossibile connettersi");
					Disconnect();
					// errorCode is only ever set to 0, 5, 6, 7 or 8, so each failed connect sends
					// exactly one message.
					switch(errorCode) {
						case 0:
							handler.obtainMessage(0).sendToTarget();
						break;
	
						case 5:
							handler.obtainMessage(5).sendToTarget();
						break;
						
						case 6:
							handler.obtainMessage(6).sendToTarget();
						break;
						case 7:
							handler.obtainMessage(7).sendToTarget();
						break;
						case 8:
							handler.obtainMessage(8).sendToTarget();
						break;
					}							
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(0).sendToTarget();
			}
		}
	}

	/**
	 * Sends the end-of-programming frame with address 0xFFFF and zero length. Checksum example:
	 * 0x10 ^ 0xFF ^ 0xFF = 0x10. A 0x06 reply succeeds, and a 0x15 reply uses one of two attempts.
	 * A missing reply returns false without a handler message.
	 */
	private boolean FineProgDevice() {
		int repeat = 2;
		byte[] data = null;
		byte[] tx = null;
		byte[] rx = null;
		byte[] crptTx = null;
		while(repeat > 0) {
			tx = new byte[] {0,0,0,0,0,0,0};
			tx[0] = 0x10;//command
			tx[1] = 0x00;//counter
			tx[2] = (byte)0xFF;//address
			tx[3] = (byte)0xFF;
			tx[4] = 0x00;
			tx[5] = 0x00;//length
			tx[6] = TcpChecksum(tx);
			crptTx = new byte[tx.length+13];
			critto.CryptData(tx, tx.length, crptTx);
			write(crptTx);
			rx = read();
			data = new byte[1];
			if(rx==null)
				return false;
			// A one-byte reply arrives as 14 bytes, which is 1 plus the 13 bytes of encryption
			// overhead.
			if(rx.length == 14 && critto.decryptData(rx, rx.length, data) == 1) {
				if(data[0] == 0x06)
					return true;
				else if(data[0] == 0x15) {
					repeat--;
				}else {
					handler.obtainMessage(0).sendToTarget();
					Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
					return false;
				}
			} else {
				handler.obtainMessage(0).sendToTarget();
				Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
				return false;
			}
		}
		return false;
	}

	/**
	 * Same exchange as FineProgDevice but addressed to 0x0001, so its checksum is 0x10 ^ 0x01 =
	 * 0x11; it must succeed before any data frame is sent.
	 */
	private boolean InizioProgDevice() {
		int repeat = 2;
		byte[] data = null;
		byte[] tx = null;
		byte[] rx = null;
		byte[] crptTx = null;
		while(repeat > 0) {
			tx = new byte[] {0,0,0,0,0,0,0};
			tx[0] = 0x10;//command
			tx[1] = 0x00;//counter
			tx[2] = 0x01;//address
			tx[3] = 0x00;
			tx[4] = 0x00;
			tx[5] = 0x00;//length
			tx[6] = TcpChecksum(tx);
			crptTx = new byte[tx.length+13];
			critto.CryptData(tx, tx.length, crptTx);
			write(crptTx);
			rx = read();
			data = new byte[1];
			if(rx==null)
				return false;
			if(rx.length == 14 && critto.decryptData(rx, rx.length, data) == 1) {
				if(data[0] == 0x06)
					return true;
				else if(data[0] == 0x15) {
					repeat--;
				}else {
					handler.obtainMessage(0).sendToTarget();
					Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
					return false;
				}
			} else {
				handler.obtainMessage(0).sendToTarget();
				Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads the settings back instead of writing them and uses the same handler message codes;
	 * unlike startProgramming it does not require a flagged segment.
	 */
	public void startReading() {
		if(isNetworkConnected(ctx)==2) {
			connected= false;
			handler.obtainMessage(4).sendToTarget();
			Log.e("programmatore", "No internet" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
		} else {
			if(critto == null)
				critto = new Critto();
			if(datiprog == null)
				datiprog = new DatiProg(ctx);	
			try {
				if(connect()) {
					handler.obtainMessage(1).sendToTarget();
					connectedCent = true;
					Log.e("programmatore", "Connesso");
					if(letturaDevice()) {
						Log.e("programmatore","Prog_done" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
						// Returns null on any protocol failure, which is reported as message 3.
						byte[] progdev = letturaProgDevice();
						if(progdev != null) {
							datiprog.bufferDati = progdev;
							datiprog.deserialize();
							handler.obtainMessage(2,-1).sendToTarget();
							Log.e("programmatore", "Programmazione letta con successo");
						} else {
							Log.e("programmatore", "Impossibile leggere la programmazione");
							handler.obtainMessage(3).sendToTarget();
							Disconnect();
						}
					} else {
						connectedCent = false;
						Log.e("programmatore", "Impossibile connettersi");
						Disconnect();
						handler.obtainMessage(0).sendToTarget();
					}
				} else {
					connectedCent = false;
					Log.e("programmatore", "Impossibile connettersi");
					Disconnect();
					switch(errorCode) {
						case 0:
							handler.obtainMessage(0).sendToTarget();
						break;
	
						case 5:
							handler.obtainMessage(5).sendToTarget();
						break;
						
						case 6:
							handler.obtainMessage(6).sendToTarget();
						break;
						case 7:
							handler.obtainMessage(7).sendToTarget();
						break;
						case 8:
							handler.obtainMessage(8).sendToTarget();
						break;
					}							
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(0).sendToTarget();
			}
		}
	}

	/**
	 * Clears connected first so write and read become no-ops even if close throws; connectedCent
	 * is left as it is.
	 */
	public void Disconnect() {
		connected = false;
		try {
			if(socket!=null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns 0 for Wi-Fi, 1 for mobile and 2 for none; Wi-Fi wins when both are up.
	 */
	public int isNetworkConnected(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = (wifNetInfo != null && wifNetInfo.isAvailable() && wifNetInfo.isConnected());
		boolean mobile = (mobNetInfo != null && mobNetInfo.isAvailable() && mobNetInfo.isConnected());
			if(wifi)
				return 0;
			else if(mobile)
				return 1;
			else
				return 2;
	}

	/**
	 * XOR of every byte. Callers compute it while the last slot is still 0, so that slot adds
	 * nothing; for example {0x02,0x00,0} gives 0x02.
	 */
	private byte TcpChecksum(byte[] data) {
		byte checksum = 0;
		for(int i=0; i<data.length; i++) {
			checksum = (byte) (checksum ^ data[i]);
		}
		return checksum;
	}

	/**
	 * Leaves errorCode untouched on success and sets it to 0 when no segment is flagged.
	 */
	private boolean checkProgramming() {
		for(int i=0;i<Costanti.MAX_SEGMENTI_PROG;i++)
			if(SegmentiProg[i])
				return true;
		errorCode = 0;
		return false;
	}

	/**
	 * Marks only SegReq[0], so one pass sends bufferProg from PRG_HEAD_SIZE up to DATI_PROG_TOTALE
	 * and returns true once every byte has been acknowledged.
	 */
	private boolean ProgDevice() {
		SegmentiProg = new boolean[Costanti.MAX_SEGMENTI_PROG];
		boolean[] SegReq = new boolean[Costanti.LenSeg.length];
		Arrays.fill(SegmentiProg, true);
		Arrays.fill(SegReq, false);
		byte[] bufferProg = datiprog.bufferProg;
		for(int i=0;i<Costanti.MAX_SEGMENTI_PROG;i++) {
			boolean segmento = SegmentiProg[i];
		}
		SegReq[0] = true;
		for(int i=0;i<SegReq.length;i++)
			if(SegReq[i]) {				
				int nPacket = (Costanti.LenSeg[i]/bufferTx);
				int resto = (Costanti.LenSeg[i]%bufferTx);//Non usate
			}
		for(int i=0;i<SegReq.length;i++)
			if(SegReq[i]) {
				// crea un pacchetto dati in transmissione
				int segOffset = Costanti.DATI_PROG_TOTALE-Costanti.PRG_HEAD_SIZE;
				int offset = Costanti.PRG_HEAD_SIZE;	
				byte[] txData = new byte[segOffset];
				System.arraycopy(bufferProg, offset,txData, 0, segOffset);
				
				// posizione nella pagina da 4096 byte
				int pagePos = offset % 4096;
				int sent = 0;
				int count = 1;
				while(sent<txData.length) {
					int l = txData.length - sent;
					if (l >= bufferTx)
						l = bufferTx;
					if (pagePos + l > 4096) {
						l = 4096 - pagePos;
						pagePos = 0;
					} else
						pagePos += l;
					int address = offset + sent;
					// Progress as a percentage of bytes already acknowledged, for example 460 of
					// 4600 gives 10.
					int progVal  = (sent*100)/txData.length;
					handler.obtainMessage(2,progVal).sendToTarget();
					boolean ok = false;
					// Two 0x15 replies per chunk are allowed; after that the write fails.
					int prg_err = 2;
					while(!ok) {
						if(prg_err > 0) {
							// Frame layout: command, counter, address low, address high, 0,
							// length, payload, checksum. An address of 300 gives the bytes 44 and
							// 1.
							byte[] tx_data = new byte[6+l+1];
							System.arraycopy(txData, sent, tx_data, 6, l);
							tx_data[0] = 0x10;
							// Only the low 8 bits of the counter are sent, so it wraps after 255
							// chunks; it advances only on 0x06, and a retried chunk reuses the
							// same value.
							tx_data[1] = (byte) count;
							tx_data[2] = (byte) (address%256);
							tx_data[3] = (byte) (address/256);
							tx_data[4] = 0;							
							tx_data[5] = (byte) l;
							tx_data[tx_data.length-1] = TcpChecksum(tx_data);
							byte[] tx = new byte[tx_data.length+13];
							critto.CryptData(tx_data, tx_data.length, tx);
							write(tx);
							byte[] rx = read();
							if(rx==null)
								return false;
							if(rx.length != 14) {
								handler.obtainMessage(0).sendToTarget();
								Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
								return false;
							}
							byte[] data = new byte[1];
							if (critto.decryptData(rx, rx.length,data) == 1) {
								if(data[0] == 0x06) {
									sent += l;
									ok = true;
									count++;
								} else	if(data[0] == 0x15) {
									prg_err--;
								}else {
									handler.obtainMessage(0).sendToTarget();
									Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
									return false;
								}
							} else {
								handler.obtainMessage(0).sendToTarget();
								Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
								return false;
							}
						} else 
							return false;
					}
				}
				return true;
			}
		return false;
	}

	/**
	 * Because SegmentiProg is filled with true, lenreq equals its length and only segment 0 is
	 * read, in chunks of up to bufferRx bytes from AddressSeg[0]. The result is LenSeg[0] bytes
	 * long, or null on failure.
	 */
	private byte[] letturaProgDevice() {
		SegmentiProg = new boolean[Costanti.MAX_SEGMENTI_PROG];
		boolean[] SegReq = new boolean[Costanti.LenSeg.length];
		Arrays.fill(SegmentiProg, true);
		Arrays.fill(SegReq, false);
		int lenreq = 0;
		for(int i=0;i<SegmentiProg.length;i++)
			if(SegmentiProg[i])
				lenreq ++;
		if(lenreq==SegmentiProg.length)
			SegReq[0] = true;
		else
			for(int i=0;i<Costanti.MAX_SEGMENTI_PROG;i++)
				SegReq[i+4] = SegmentiProg[i];
		for(int i=0;i<SegReq.length;i++)
			if(SegReq[i]) {
				int progVal = 0;
				int seg = Costanti.LenSeg[i];
				int addressSeg = Costanti.AddressSeg[i];
				byte[] bufferDati = new byte[seg];
				int count = 1;
				int nBytes = 0;
				while(nBytes<seg) {
					int tosend = seg - nBytes;
					int address = addressSeg + nBytes;					
					if(tosend >= bufferRx)
						tosend = bufferRx;					
					progVal = (nBytes*100)/seg;
					handler.obtainMessage(2,progVal).sendToTarget();
					int prg_err = 2;
					boolean ok = false;
					while(!ok) {
						if(prg_err > 0) {
							// A read request is a 7-byte frame whose length byte is the number of
							// bytes wanted, with no payload.
							byte[] tx_data = new byte[]{0,0,0,0,0,0,0};
							tx_data[0] = 0x30;
							tx_data[1] = (byte) count;
							tx_data[2] = (byte) (address%256);
							tx_data[3] = (byte) (address/256);							
							tx_data[4] = 0;	
							tx_data[5] = (byte) tosend;
							tx_data[tx_data.length-1] = TcpChecksum(tx_data);
							byte[] tx = new byte[tx_data.length+13];
							critto.CryptData(tx_data, tx_data.length, tx);
							write(tx);
							byte[] rx = read();
							if(rx==null)
								return null;
							// A data reply is tosend payload bytes plus one trailing byte plus 13
							// bytes of overhead, for example 240 + 14 = 254 bytes.
							if(rx.length == tosend+13+1) {
								byte[] data = new byte[tosend+1];
								if (critto.decryptData(rx, rx.length,data) == tosend+1) {
									count++;
									nBytes += tosend;
									// Stores the payload and drops the trailing byte of the
									// decrypted reply.
									System.arraycopy(data, 0, bufferDati, address, data.length-1);
									
									ok = true;
								} else {
									handler.obtainMessage(0).sendToTarget();
									Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
									return null;
								}
							} else if((rx.length == 14) && (critto.decryptData(rx, rx.length,tx_data) == 7)) {
								if(tx_data[0] == 0x15) {
									prg_err--;
								}
							} else {
								handler.obtainMessage(0).sendToTarget();
								Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
								return null;
							}
						} else
							return null;
					}
				}
				return bufferDati;
			}
		return null;
	}

	/**
	 * Sends the fixed 3-byte probe, whose last byte 0x82 equals 0x80 ^ 0x02, as 16 encrypted
	 * bytes. Success requires a 17-byte reply, which decrypts to 4 bytes, whose third byte is
	 * 0x30.
	 */
	private Boolean letturaDevice() {
		byte[] data = new byte[3];
		byte[] crptData = new byte[16];
		data[0] = (byte) 0x80;
		data[1] = (byte) 0x02;
		data[2] = (byte) 0x82;//connessione	
		critto.CryptData(data, data.length, crptData);
		write(crptData);
		byte[] rx = read();
		if(rx != null && rx.length == 17) {
			data = new byte[rx.length-13];
			if (critto.decryptData(rx, rx.length,data) == data.length) {
				if((data[2] & 0xFF) == 0x30)
					return true;
			} else
				Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");			
		}
		return false;
	}

	/**
	 * The handshake runs in this order: key frame, serial and credentials, access code, technician
	 * code. Reply 0x06 advances. 0x1B sets errorCode to 5, 7 or 6 for those three steps. 0x15 to
	 * the credentials sets 8. Other replies to the two code steps retry up to twice. Any
	 * IOException propagates to the caller.
	 */
	private Boolean connect() throws IOException {
		socket = new Socket();
		// 20 second read timeout, also reset before each read.
		socket.setSoTimeout(20000);
		socket.setKeepAlive(true);
		socket.setTcpNoDelay(true);
		Log.e("programmatore","Connecting...." + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
		socket.connect(new InetSocketAddress(realAdd, SERVERPORT), 20000);	
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		connected = true;
		// The first frame from the server carries the session key; decryptKey must report 13 bytes
		// fewer than were received.
		byte[] data = read();
		if(data!=null) {
			if(critto.decryptKey(data) == data.length-13) {
				Log.e("programmatore","Prog_done" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
				prg_send_request();
				Log.e("programmatore","prg_send requested" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
				byte[] rx2 = read();
				if(rx2!=null) {
					// Math.max guards the allocation when a reply is shorter than 13 bytes.
					byte[] data2 = new byte[Math.max(rx2.length-13, 0)];
					if(rx2.length == 14) { 						
						if (critto.decryptData(rx2, rx2.length,data2) == data2.length) {
							if(data2[0] == 0x06) {
								Log.e("programmatore","Prog_done" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
								int prg_err = 2;
								while(prg_err>0) {
									prg_read_access();
									byte[] rx1 = read();
									if(rx1!=null) {
										byte[] data1 = new byte[Math.max(rx1.length-13, 0)];
										if(rx1.length == 14) {
											if (critto.decryptData(rx1, rx1.length,data1) == data1.length) {
												if(data1[0] == 0x06) {
													Log.e("programmatore","Prog_done" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
													// The retry budget is reset so the technician code
													// gets its own two attempts.
													prg_err = 2;
													while(prg_err>0) {
														prg_read_code();
														byte[] rx = read();
														if(rx!=null) {
															data = new byte[Math.max(rx.length-13, 0)];
															if(rx.length == 14) { 
																if (critto.decryptData(rx, rx.length,data) == data.length) {
																	if(data[0] == 0x06) {
																		Log.e("programmatore","Prog_done" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
																		return true;
																	} else 	if(data[0] == 0x1B) {
																		Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
																		errorCode = 6;
																		return false;
																	}else {
																		prg_err--;
																	}
																}
															}else {
																errorCode = 0;
																Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
																return false;
															}
														}else {
															errorCode = 0;
															Log.e("programmatore","Prog_err null recv" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
															return false;
														}
													}	
													return false;
												} else 	if(data1[0] == 0x1B) {
													Log.e("programmatore","prg_access codice remoto error" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
													errorCode = 7;
													return false;
												} else {
													prg_err--;
												}												
											}
										}else {
											Log.e("programmatore","prg_access error" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
											errorCode = 8;
											return false;
										}
									}else {
										Log.e("programmatore","Prog_err null recv" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
										errorCode = 0;
										return false;
									}
								}								
								return false;
							} else 	if(data2[0] == 0x1B) {
								Log.e("programmatore","prg_serial error" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
								errorCode = 5;
							} else 	if(data2[0] == 0x15) {
								Log.e("programmatore","prg_access error" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
								errorCode = 8;
							}
						}
					} else if(rx2.length == 17) {
						if (critto.decryptData(rx2, rx2.length,data2) == data2.length) {
							if((data2[0] & 0xFF) == 0x08) {
								SERVERPORT = (data2[1] & 0xFF) + ((data2[2] & 0xFF))*256;
								Disconnect();
								return connect();
							}
						}
					} else {
						Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
						errorCode = 0;
					}
				} else {
					Log.e("programmatore","Prog_err null recv" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
				}
			}else {
				Log.e("programmatore","Prog_err" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
				errorCode = 0;
			}
		} else {
			Log.e("programmatore","null data" + new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) +"\r\n");
			errorCode = 0;
		}
		return false;
	}

	/**
	 * Frame: 0x01, code length, code bytes, checksum, so it is length + 3 bytes long. With the
	 * default six-character code, that is 9 bytes.
	 */
	private void prg_read_code() {
		byte[] data = new byte[codiceTecnico.length()+3];
		data[0] = 0x01;
		data[1] = (byte) codiceTecnico.length();
		byte[] cod = codiceTecnico.getBytes();
		for(int i=0;i<codiceTecnico.length();i++)
			data[2+i] = cod[i];
		data[data.length-1] = TcpChecksum(data);
		byte[] cData = new byte[data.length+13];
		critto.CryptData(data, data.length, cData);
		write(cData);
	}

	/**
	 * Same layout as prg_read_code with command 0x02. With the default empty code, the frame is
	 * {0x02, 0x00, 0x02}.
	 */
	private void prg_read_access() {
		byte[] data = new byte[codiceRemoto.length()+3];
		data[0] = 0x02;
		data[1] = (byte) codiceRemoto.length();
		byte[] cod = codiceRemoto.getBytes();
		for(int i=0;i<codiceRemoto.length();i++)
			data[2+i] = cod[i];
		data[data.length-1] = TcpChecksum(data);
		byte[] cData = new byte[data.length+13];
		critto.CryptData(data, data.length, cData);
		write(cData);
	}

	/**
	 * Frame: 0x07, then each of serial, username and password as a length byte followed by its
	 * bytes, then a checksum. That gives 5 bytes plus the three field lengths.
	 */
	private void prg_send_request() {
		byte[] data = new byte[5+SN.length()+username.length()+password.length()];
		data[0] = 0x07;
		data[1] = (byte) SN.length();
		byte[] cod = SN.getBytes();
		for(int i=0;i<SN.length();i++)
			data[2+i] = cod[i];
		data[2+SN.length()] = (byte) username.length();
		cod = username.getBytes();
		for(int i=0;i<username.length();i++)
			data[2+SN.length()+1+i] = cod[i];
		data[2+SN.length()+1+username.length()] = (byte) password.length();
		cod = password.getBytes();
		for(int i=0;i<password.length();i++)
			data[2+SN.length()+1+username.length()+1+i] = cod[i];
		data[data.length-1] = TcpChecksum(data);
		byte[] cData = new byte[data.length+13];
		critto.CryptData(data, data.length, cData);
		write(cData);
	}

	/**
	 * Does nothing when not connected. A failed write is only printed, so the caller finds out
	 * through the null or unexpected reply that follows.
	 */
	public synchronized void write(byte[] send) {
		if(connected && (outputStream != null)) {
			try {
				outputStream.write(send);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the bytes of one stream read of up to 1000 bytes, so each reply is expected to
	 * arrive in a single read. A timeout, an error, or the end of the stream (where ret is -1 and
	 * the allocation throws) gives null.
	 */
	public byte[] read() {
		byte[] data;
		if(connected) {
			try {
				socket.setSoTimeout(20000);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			if(inputStream != null) {
				byte[] buffer = new byte[1000];
				try {
					int ret = inputStream.read(buffer);
					data = new byte[ret];
					System.arraycopy(buffer, 0, data, 0, ret);
					return data;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
}
