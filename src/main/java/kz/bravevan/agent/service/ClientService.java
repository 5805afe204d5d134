/*
 * Creates a new client together with a default outlet and a default contract, each given a random
 * UUID code. The outlet and the contract are saved first and the client last, once both defaults
 * have been set on it. The DAO fields are filled in by the subclass's init_.
 */
package kz.bravevan.agent.service;

import java.sql.SQLException;
import java.util.Locale;
import java.util.UUID;

import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;

public class ClientService {

    ClientDAO mClientDAO;

    PriceTypeDAO mPriceTypeDAO;

    OutletDAO mOutletDAO;

    ContractDAO mContractDAO;

    public ClientModel createClient(String name, String address, String phone, String contactPerson,
                                    String priceTypeCode) throws SQLException {
        ClientModel client = new ClientModel();
        client.setCode(UUID.randomUUID().toString());
        client.setName(name);
        // Locale.ROOT keeps the uppercase copy independent of the device locale, so rules such as
        // the Turkish dotted i do not change it.
        client.setNameUppercase(name.toUpperCase(Locale.ROOT));
        client.setAddress(address);
        client.setPhoneNumber(phone);
        client.setContactPerson(contactPerson);
        client.setLoaded(false);
        // queryForId returns null when no price type has this code, and the client is then saved
        // without a price type.
        client.setPriceType(mPriceTypeDAO.queryForId(priceTypeCode));

        OutletModel outlet = new OutletModel();
        outlet.setCode(UUID.randomUUID().toString());
        outlet.setName(address);
        outlet.setClient(client);
        mOutletDAO.create(outlet);
        client.setDefaultOutlet(outlet);


        ContractModel contract = new ContractModel();
        contract.setCode(UUID.randomUUID().toString());
        contract.setName("Без договора");
        contract.setBalance(0d);
        contract.setClient(client);
        mContractDAO.create(contract);
        client.setDefaultContract(contract);

        mClientDAO.create(client);

        return client;
    }

}
